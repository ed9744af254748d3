/*
 * Plain holder of one message's eight text fields, set once by the constructor.
 */
package net.weldabex;

/**
 * One message record; Gson turns it into the JSON objects kept in StaticVar.JA, JG and JR.
 */
public class messagepojo {
	String sender;
	String receiver;
	String messagetype;
	String messagedate;
	String messagetime;
	String messagevalue;
	String messagestatus;
	String messagenumber;

	/**
	 * All arguments are String, so swapped arguments still compile; the order here has to be kept.
	 */
	public messagepojo(String sender, String receiver, String messagetype, String messagedate,
			String messagetime, String messagevalue, String messagestatus, String messagenumber) {
		this.sender = sender;
		this.receiver = receiver;
		this.messagetype = messagetype;
		this.messagedate = messagedate;
		this.messagetime = messagetime;
		this.messagevalue = messagevalue;
		this.messagestatus = messagestatus;
		this.messagenumber = messagenumber;
	}
}
