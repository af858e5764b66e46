/*
 * Counters for one synchronization run, split into local and external changes plus conflicts, with
 * a success flag. merge accumulates several runs into one, the has- predicates test for any
 * positive counter, getSummary turns the counts into a localized sentence for the user and
 * toString gives a compact form for logs.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.free.R;

public class SyncResult
{
	/** If false all other numbers are useless */
	public boolean success = true;

	//noinspection WeakerAccess
	public int configChanges = 0, localAdded = 0, localModified = 0, localDeleted = 0;

	//noinspection WeakerAccess
	public int externalConfigChanges = 0, externalAdded = 0, externalModified = 0, externalDeleted = 0;

	/** Number of unsolved conflicts. */
	public int conflicts = 0;

	/**
	 * Adds every counter from other, and success turns false once any merged result has failed.
	 * Example: 2 local additions merged with 3 give 5.
	 */
	public void merge(SyncResult other)
	{
		success &= other.success;
		configChanges += other.configChanges;
		localAdded += other.localAdded;
		localModified += other.localModified;
		localDeleted += other.localDeleted;
		externalConfigChanges += other.externalConfigChanges;
		externalAdded += other.externalAdded;
		externalModified += other.externalModified;
		externalDeleted += other.externalDeleted;
		conflicts += other.conflicts;
	}

	/**
	 * Only positive counts count as changes, so zero or negative counters read as no change.
	 */
	boolean hasConfigChanges() { return hasLocalConfigChanges() || hasExternalConfigChanges(); }
	boolean hasLocalConfigChanges() { return configChanges > 0; }
	boolean hasExternalConfigChanges() { return externalConfigChanges > 0; }

	boolean hasDataChanges() { return hasLocalDataChanges() || hasExternalDataChanges(); }
	boolean hasLocalDataChanges() { return localAdded > 0 || localModified > 0 || localDeleted > 0; }
	boolean hasExternalDataChanges() { return externalAdded > 0 || externalModified > 0 || externalDeleted > 0; }

	@NonNull
	public String getSummary(@NonNull Context context)
	{
		// A failed run shows only an error title and ignores all counts.
		if (!success)
		{
			return context.getString(R.string.title_error);
		}

		Resources res = context.getResources();
		// Conflicts are not part of either change test, so a run whose only nonzero count is
		// conflicts still reports up to date.
		if (!hasDataChanges() && !hasConfigChanges())
		{
			return res.getString(R.string.synchronization_up_to_date);
		}
		else
		{
			StringBuilder builder = new StringBuilder(128);
			builder.append(res.getString(R.string.synchronized_successfully));

			// Each positive counter adds a comma-separated clause with a plural-aware count; all
			// external clauses share the committed phrasing and differ only in their noun.
			if (localAdded > 0)
			{
				builder.append(", ").append(res.getString(R.string.synchronization_added, res.getQuantityString(R.plurals.new_entries, localAdded, localAdded)));
			}
			if (localDeleted > 0)
			{
				builder.append(", ").append(res.getString(R.string.synchronization_deleted, res.getQuantityString(R.plurals.entries, localDeleted, localDeleted)));
			}
			if (localModified > 0)
			{
				builder.append(", ").append(res.getString(R.string.synchronization_modified, res.getQuantityString(R.plurals.entries, localModified, localModified)));
			}
			if (externalAdded > 0)
			{
				builder.append(", ").append(res.getString(R.string.synchronization_comitted, res.getQuantityString(R.plurals.new_entries, externalAdded, externalAdded)));
			}
			if (externalDeleted > 0)
			{
				builder.append(", ").append(res.getString(R.string.synchronization_comitted, res.getQuantityString(R.plurals.deletions, externalDeleted, externalDeleted)));
			}
			if (externalModified > 0)
			{
				builder.append(", ").append(res.getString(R.string.synchronization_comitted, res.getQuantityString(R.plurals.changes, externalModified, externalModified)));
			}
			if (conflicts > 0)
			{
				builder.append(", ").append(res.getQuantityString(R.plurals.unsolved_conflicts, conflicts, conflicts));
			}

			// Only local config changes add the settings-updated sentence; a run with only
			// external config changes ends with a plain period.
			if (configChanges > 0) {
				builder.append(". ").append(res.getString(R.string.settings_updated));
			} else {
				builder.append('.');
			}

			return builder.toString();
		}
	}

	@NonNull
	@Override
	public String toString() {
		// Example: success, localAdded 2, localDeleted 1 and nothing external give
		// "SynchronizationResult { success, local +2-1, external none }".
		StringBuilder builder = new StringBuilder(128);
		builder.append("SynchronizationResult { ").append(success ? "success" : "failed");

		builder.append(", local ");
		// The config count comes before the data counts and is followed by a comma, even when the
		// data part then reads none.
		if (configChanges > 0) builder.append("conf").append(configChanges).append(", ");
		if (localAdded == 0 && localModified == 0 && localDeleted == 0)
			builder.append("none");
		else {
			if (localAdded > 0) builder.append('+').append(localAdded);
			if (localDeleted > 0) builder.append('-').append(localDeleted);
			if (localModified > 0) builder.append('m').append(localModified);
		}

		builder.append(", external ");
		if (externalConfigChanges > 0) builder.append("conf").append(externalConfigChanges).append(", ");
		if (externalAdded == 0 && externalModified == 0 && externalDeleted == 0)
			builder.append("none");
		else {
			if (externalAdded > 0) builder.append('+').append(externalAdded);
			if (externalDeleted > 0) builder.append('-').append(externalDeleted);
			if (externalModified > 0) builder.append('m').append(externalModified);
		}

		if (conflicts > 0)
			builder.append(", ").append(conflicts).append(" conflicts");

		return builder.append(" }").toString();
	}
}
