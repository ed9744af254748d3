/*
 * Serializable holder for a list of registration ids and a map of message fields, both created
 * lazily on first use.
 */
package net.weldabex;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Content implements Serializable {
	private List<String> registrationIds;
	private Map<String, String> data;
 
	public Content() {
	
	}
 
	/**
	 * Duplicates are kept; getRegistration_ids returns null until the first add or set.
	 */
	public void addRegId(String regId){
		if (registrationIds == null)
			registrationIds = new LinkedList<String>();
		registrationIds.add(regId);
	}
 
	/**
	 * Writes nine fixed keys; a second call overwrites the same keys in the same map.
	 */
	public void createData(String gsender, String greceiver,String message,String messageType,String date,String regid, String time,
			String status, String number) {
		if (data == null)
			data = new HashMap<String, String>();
		data.put("sender", gsender);
		data.put("receiver", greceiver);
		data.put("messagevalue", message);
		data.put("messagetype", messageType);
		data.put("date", date);
		data.put("regid", regid);
		data.put("time", time);
		data.put("status", status);
		data.put("number", number);
	}
 
	public List<String> getRegistration_ids() {
		return registrationIds;
	}
 
	public void setRegistration_ids(List<String> registration_ids) {
		this.registrationIds = registration_ids;
	}
 
	/**
	 * Returns the live map, not a copy, or null before createData or setData.
	 */
	public Map<String, String> getData() {
		return data;
	}
 
	public void setData(Map<String, String> data) {
		this.data = data;
	}
 
	
}
