/*
 * Deprecated operation that holds a name and a task type for creating an internal task.
 */
package com.zennoro.inform.data.task.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.task.TPDTaskType;

@Deprecated
public class TPDCreateInternalTask extends TPDBaseOp {
	private static final long serialVersionUID = 2786917951740055482L;

	private TPDTaskType taskType = null;
	
	public TPDCreateInternalTask() {}
	
	public TPDCreateInternalTask(String name, TPDTaskType taskType) {
		// Assigns the inherited name field directly, after the base class's no-argument
		// constructor has run implicitly.
		this.name = name;
		this.taskType = taskType;
	}
	
	public TPDTaskType getTaskType() {
		return taskType;
	}
	public void setTaskType(TPDTaskType taskType) {
		this.taskType = taskType;
	}
}
