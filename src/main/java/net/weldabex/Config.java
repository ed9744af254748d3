/*
 * Holds the sender id as a public, mutable static string.
 */
package net.weldabex;

public class Config {
	public static  String SENDER_ID = "YOUR_SENDER_ID"; // Place here your Google project id
	
}
