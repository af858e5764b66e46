package com.bralatia.diabetescoach.dynamiclayout;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import unnamed.CardResultsCreator;
import unnamed.CardType;

public class CardResults implements Parcelable, Cloneable {
	public static final Parcelable.Creator<CardResults> CREATOR = new CardResultsCreator();

	@NonNull
	protected final SortedSet<CardType> pending;
	@NonNull
	protected final SortedSet<CardType> updated;
	@NonNull
	protected final HashMap<CardType, ContentData> contents;

	@Override
	public Object clone() {
		return copy();
	}

	public CardResults() {
		pending = new TreeSet<>();
		updated = new TreeSet<>();
		contents = new HashMap<>(6);
	}

	public CardResults(@NonNull CardResults copyFrom) {
		synchronized (copyFrom) {
			this.pending = new TreeSet<>();
			this.pending.addAll(copyFrom.pending);

			this.updated = new TreeSet<>();
			this.updated.addAll(copyFrom.updated);

			Object clonedObject = copyFrom.contents.clone();
			if (clonedObject instanceof HashMap) {
				@SuppressWarnings("unchecked") HashMap<CardType, ContentData> typedClone = (HashMap<CardType, ContentData>) clonedObject;
				this.contents = typedClone;
			} else {
				this.contents = new HashMap<>(5);
			}
		}
	}

	public CardResults copy() {
		return new CardResults(this);
	}

	@NonNull
	public HashMap<CardType, ContentData> getContents() {
		return contents;
	}

	@NonNull
	public SortedSet<CardType> getPending() {
		return pending;
	}

	public void mergeFrom(@NonNull CardResults other) {
		SortedSet<CardType> updated = other.updated;
		HashMap<CardType, ContentData> contentData = other.contents;
		for (CardType updatedType : updated) {
			ContentData cardContent = contentData.get(updatedType);
			if (cardContent != null) {
				contents.put(updatedType, cardContent);
				if (cardContent.isComplete()) {
					pending.remove(updatedType);
				}
			}
		}
		this.updated.addAll(updated);
	}

	public boolean hasPending() {
		return !pending.isEmpty();
	}

	public void addAllPending(@Nullable Collection<CardType> cardTypes) {
		if (cardTypes != null) {
			pending.addAll(cardTypes);
		}
	}

	/**
	 * Adds a card to the pending list.
	 *
	 * @param card The type of this card.
	 */
	public void addPending(@NonNull CardType card) {
		pending.add(card);
	}

	public boolean isPending(@NonNull CardType card) {
		return pending.contains(card);
	}

	// Updated views

	@NonNull
	public SortedSet<CardType> getUpdated() {
		return updated;
	}

	@Nullable
	public CardType pollUpdated() {
		if (updated.isEmpty()) return null;
		CardType first = updated.first();
		updated.remove(first);
		return first;
	}

	@Nullable
	public ContentData getContent(@NonNull CardType card) {
		return contents.get(card);
	}

	public boolean markUpdatedFully(@NonNull CardType card) {
		return markUpdated(card, 100);
	}

	public boolean markUpdated(@NonNull CardType card, int state) {
		if (state == 100)
			pending.remove(card);
		ContentData cardContentData = contents.get(card);
		if (cardContentData == null || (cardContentData.isEmpty())) {
			return false;
		} else {
			updated.add(card);
			cardContentData.setState(state);
			return true;
		}
	}

	@Nullable
	public ContentData getOrCreateContent(@NonNull CardType card) {
		final ContentData content;
		if (pending.contains(card)) {
			ContentData existingContent = contents.get(card);
			if (existingContent != null) {
				content = existingContent;
			} else {
				content = new ContentData();
				contents.put(card, content);
			}
		} else {
			content = null;
		}
		return content;
	}

	public void onChanged() {
	}

	@NonNull
	@Override
	public String toString() {
		return "ViewResults { updated: " + updated + " }";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Nullable
	private CardType readKey(@NonNull Parcel in) {
		int rawType = in.readInt();
		return CardType.fromCode(rawType);
	}

	public CardResults(@NonNull Parcel in) {
		final int contentsSize = in.readInt();
		HashMap<CardType, ContentData> populatedContents = new HashMap<>(contentsSize);
		for (int i = 0; i < contentsSize; i++) {
			CardType key = readKey(in);
			if (key != null) {
				populatedContents.put(key, ContentData.CREATOR.createFromParcel(in));
			}
		}
		contents = populatedContents;

		final int updatedSize = in.readInt();
		SortedSet<CardType> populatedUpdated = new TreeSet<>();
		for (int i = 0; i < updatedSize; i++) {
			CardType key = readKey(in);
			if (key != null) {
				populatedUpdated.add(key);
			}
		}
		updated = populatedUpdated;

		final int pendingSize = in.readInt();
		SortedSet<CardType> populatedPending = new TreeSet<>();
		for (int i = 0; i < pendingSize; i++) {
			CardType key = readKey(in);
			if (key != null) {
				populatedPending.add(key);
			}
		}
		pending = populatedPending;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		final HashMap<CardType, ContentData> contents = this.contents;
		dest.writeInt(contents.size());
		for (Map.Entry<CardType, ContentData> entry : contents.entrySet()) {
			dest.writeInt(entry.getKey().code);
			entry.getValue().writeToParcel(dest, flags);
		}

		dest.writeInt(updated.size());
		for (CardType cardType : updated) {
			dest.writeInt(cardType.code);
		}

		dest.writeInt(pending.size());
		for (CardType cardType : pending) {
			dest.writeInt(cardType.code);
		}
	}
}
