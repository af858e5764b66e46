/*
 * Reminder whose equality and hash code depend only on its reminder type and exact runtime class,
 * ignoring target time and data, so all reminders of one type count as the same key in sets or
 * maps.
 */
package com.bralatia.diabetescoach;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import unnamed.ReminderType;

public class TypeEqualityReminder extends Reminder
{
	public TypeEqualityReminder( @NonNull final Reminder reminder )
	{
		this( reminder.context, reminder.type, reminder.targetTime, reminder.data );
	}

	public TypeEqualityReminder( @NonNull final Context context, final ReminderType reminderId )
	{
		// Time 0 and data -1f are placeholders; equals and hashCode never read them.
		this( context, reminderId, 0L, -1f );
	}

	private TypeEqualityReminder( @NonNull final Context context, final ReminderType reminderId, final long targetTime, @Nullable final Object data )
	{
		super( context, reminderId, targetTime, data );
	}

	@Override
	public boolean equals( @Nullable final Object another )
	{
		return this == another ||
				another != null &&
				getClass() == another.getClass() &&
				type == ( (Reminder) another ).type;
	}

	@Override
	public int hashCode()
	{
		return type == null ? 0 : type.hashCode();
	}
}
