/*
 * Keeps an estimated due date with a DueDateCalculations built from it and delegates week,
 * day-in-week and validity queries to that calculator.
 */
package com.qualalia.model;

import com.qualalia.controller.AdditionalOperations;
import com.qualalia.controller.MyDate;

public class DueDate
{
	public DueDate()
	{
	}
	
	private MyDate estimatedDueDate = new MyDate();
	private AdditionalOperations.DueDateCalculations calculations;
	{
		// Runs after the field initializer above, so the calculator wraps the default date until
		// setEstimatedDueDate rebuilds it.
		calculations = new AdditionalOperations.DueDateCalculations(estimatedDueDate);
	}

	public MyDate getEstimatedDueDate()
	{
		return estimatedDueDate;
	}

	public void setEstimatedDueDate(MyDate estimatedDueDate)
	{
		this.estimatedDueDate = estimatedDueDate;
		calculations = new AdditionalOperations.DueDateCalculations(estimatedDueDate);
	}

	public int getWeekOfPregnancy()
	{
		return calculations.getWeekOfPregnancy();
	}

	public int getDayOfWeekOfPregnancy()
	{
		return calculations.getDayOfWeekOfPregnancy();
	}

	public boolean isInvalidDate()
	{
		return calculations.isInvalidDate();
	}
}
