/*
 * Models a Fitbit steps response, mapping the "activities-steps" JSON key to a StepType list;
 * clone and set narrow return types.
 */
package com.lansatec.ultimatelibrary;

import com.google.api.client.util.Key;

import java.util.List;

public class FitBitSteps extends FitBitResponse 
{

	@Key("activities-steps")
	private List<StepType> steps;

	public final List<StepType> getSteps()
	{
		return steps;
	}
	
	@Override
	public FitBitSteps clone()
	{
		return (FitBitSteps) super.clone();
	}
	@Override
	public FitBitSteps set(String fieldName, Object value) {
		return (FitBitSteps) super.set(fieldName, value);
	}

}
