/*
 * Keeps a process-wide set of registered UiHandler objects and offers a single entry point for
 * clearing user data.
 */
package com.cyterix.ikea.logic;

import com.cyterix.ikea.network.UiHandler;

import java.util.HashSet;

public class LogicManager {

	private static LogicManager _instance;

	/**
	 * Because this is a HashSet, registering a handler twice keeps one entry.
	 * getRegisteredHandlers returns this live set, not a copy.
	 */
	protected HashSet<UiHandler> _uiHandlers = new HashSet<UiHandler>();
	
	public static LogicManager getInstance(){
		if (_instance == null)
			_instance = new LogicManager();
		
		return _instance;
	}
	
	protected LogicManager()
	{
	
	}
	
	public HashSet<UiHandler> getRegisteredHandlers(){
		return _uiHandlers;
	}

	public void registerHandler(UiHandler handler){
		_uiHandlers.add(handler);
	}
	
	public void unRegisterHandler(UiHandler handler){
		_uiHandlers.remove(handler);
	}
	
	public boolean isHandlerRegistered(UiHandler handler){
		return _uiHandlers.contains(handler);
	}
	
	/**
	 * Resets only UserLogic: its user is cleared first, then its stored data.
	 */
	public void clearAllData(){
		UserLogic.getInstance().clearUser();
		UserLogic.getInstance().clearData();
	}
	
}
