/*
 * Holds a numeric task type and a context id string, set by the constructor and read or changed
 * through getters and setters.
 */
package com.cyverio.gfpropertysales;

public class PushTask {

	//Public
	public int taskType;
	public String ctxId;

	
	public PushTask(int iInputtaskType, String iInputctxID) {
		taskType = iInputtaskType;
		ctxId = iInputctxID;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}	
	
	public String getCtxId() {
		return ctxId;
	}

	public void setCtxId(String ctxId) {
		this.ctxId = ctxId;
	}

}
