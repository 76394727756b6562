/*
 * Holds an action as three independent properties: an int type plus jump and description strings.
 * They are exposed through getters and setters with no checks.
 */
package com.valvalio.data;

public class Action {

	//==============属性=====================
    private int actionType;
    private String actionJump;
    private String actionDescription;
    
    
    //===============无参构造器=====================
    public Action() {
		// Leaves every field at its default: type 0 and both strings null.
		super();
	}


	
	//===============get & set 方法=============================
    public String getActionDescription() {
		return actionDescription;
	}

	public void setActionDescription(String actionDescription) {
		this.actionDescription = actionDescription;
	}

	public String getActionJump() {
		return actionJump;
	}

	public void setActionJump(String actionJump) {
		this.actionJump = actionJump;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
}
