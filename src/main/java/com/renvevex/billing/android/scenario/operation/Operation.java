/*
 * Base for scenario steps: the constructor stores the callbacks and the shared
 * ScenarioDataRepository, run() starts the step, and its caller controls it afterwards with
 * stop(), pause() and resume().
 */
package com.renvevex.billing.android.scenario.operation;

import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;

public abstract class Operation implements Runnable{	
	OperationEventHandler eventHandler = null;
	ScenarioDataRepository dataModel = null;
	
	public Operation(OperationEventHandler eventHandler, ScenarioDataRepository dataModel){
		this.eventHandler = eventHandler;
		this.dataModel = dataModel;
	}
	
	@Override
	public abstract void run();
	
	public abstract void stop();
	
	public abstract void pause();
	
	public abstract void resume();
	
	protected OperationEventHandler getOperationEventHandler(){
		return eventHandler;
	}
	
	protected ScenarioDataRepository getScenarioDataModel(){
		return dataModel;
	}
	
}
