/*
 * Tracks, for each card type, which cards are still pending, which have new content, and the
 * ContentData gathered for each. A producer gets content for a pending card from
 * getOrCreateContent, fills it, and then calls markUpdated. A consumer merges results with
 * mergeFrom and drains updated types in sorted order with pollUpdated. In the parcel format,
 * contents come first, then updated, then pending, each as a count followed by card codes.
 */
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
import unnamed.CardType2;

public class CardResults implements Parcelable, Cloneable {
	public static final Parcelable.Creator<CardResults> CREATOR = new CardResultsCreator();

	@NonNull
	protected final SortedSet<CardType2> pending;
	@NonNull
	protected final SortedSet<CardType2> updated;
	@NonNull
	protected final HashMap<CardType2, ContentData> contents;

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
		// Holds the source's lock while reading its collections. The sets are rebuilt, but
		// HashMap.clone is shallow, so both objects share the same ContentData instances.
		synchronized (copyFrom) {
			this.pending = new TreeSet<>();
			this.pending.addAll(copyFrom.pending);

			this.updated = new TreeSet<>();
			this.updated.addAll(copyFrom.updated);

			Object clonedObject = copyFrom.contents.clone();
			if (clonedObject instanceof HashMap) {
				@SuppressWarnings("unchecked") HashMap<CardType2, ContentData> typedClone = (HashMap<CardType2, ContentData>) clonedObject;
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
	public HashMap<CardType2, ContentData> getContents() {
		return contents;
	}

	@NonNull
	public SortedSet<CardType2> getPending() {
		return pending;
	}

	/**
	 * For each type that the other object marks updated, takes its content if there is any, and
	 * drops the type from pending once that content is complete. Example: other.updated is {A, B}
	 * with complete content only for A. A's content replaces ours and A leaves pending, B stays
	 * pending, and updated gains both A and B.
	 */
	public void mergeFrom(@NonNull CardResults other) {
		SortedSet<CardType2> updated = other.updated;
		HashMap<CardType2, ContentData> contentData = other.contents;
		for (CardType2 updatedType : updated) {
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

	public void addAllPending(@Nullable Collection<CardType2> cardTypes) {
		if (cardTypes != null) {
			pending.addAll(cardTypes);
		}
	}

	/**
	 * Adds a card to the pending list.
	 *
	 * @param card The type of this card.
	 */
	public void addPending(@NonNull CardType2 card) {
		pending.add(card);
	}

	public boolean isPending(@NonNull CardType2 card) {
		return pending.contains(card);
	}

	// Updated views

	@NonNull
	public SortedSet<CardType2> getUpdated() {
		return updated;
	}

	@Nullable
	public CardType2 pollUpdated() {
		// Removes and returns the smallest updated type, or null when none are left.
		if (updated.isEmpty()) return null;
		CardType2 first = updated.first();
		updated.remove(first);
		return first;
	}

	@Nullable
	public ContentData getContent(@NonNull CardType2 card) {
		return contents.get(card);
	}

	public boolean markUpdatedFully(@NonNull CardType2 card) {
		return markUpdated(card, 100);
	}

	/**
	 * State 100 means finished and clears pending even when there is no content. The card joins
	 * updated and takes the state only when its content exists and is not empty. Example: state 50
	 * with non-empty content keeps the card pending, marks it updated and returns true.
	 */
	public boolean markUpdated(@NonNull CardType2 card, int state) {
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
	public ContentData getOrCreateContent(@NonNull CardType2 card) {
		final ContentData content;
		// Content is only handed out for pending cards, and null tells the caller that this card
		// was not requested.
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
	private CardType2 readKey(@NonNull Parcel in) {
		// Reads one int code and maps it through CardType2.fromCode, which may give null.
		int rawType = in.readInt();
		return CardType2.fromCode(rawType);
	}

	public CardResults(@NonNull Parcel in) {
		// Reads in the order that writeToParcel writes: contents, then updated, then pending, each
		// prefixed by its size.
		final int contentsSize = in.readInt();
		HashMap<CardType2, ContentData> populatedContents = new HashMap<>(contentsSize);
		for (int i = 0; i < contentsSize; i++) {
			CardType2 key = readKey(in);
			if (key != null) {
				populatedContents.put(key, ContentData.CREATOR.createFromParcel(in));
			}
		}
		contents = populatedContents;

		final int updatedSize = in.readInt();
		SortedSet<CardType2> populatedUpdated = new TreeSet<>();
		for (int i = 0; i < updatedSize; i++) {
			CardType2 key = readKey(in);
			if (key != null) {
				populatedUpdated.add(key);
			}
		}
		updated = populatedUpdated;

		final int pendingSize = in.readInt();
		SortedSet<CardType2> populatedPending = new TreeSet<>();
		for (int i = 0; i < pendingSize; i++) {
			CardType2 key = readKey(in);
			if (key != null) {
				populatedPending.add(key);
			}
		}
		pending = populatedPending;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		final HashMap<CardType2, ContentData> contents = this.contents;
		dest.writeInt(contents.size());
		for (Map.Entry<CardType2, ContentData> entry : contents.entrySet()) {
			// Each entry is a card code followed by its content, which is the layout the parcel
			// constructor reads back.
			dest.writeInt(entry.getKey().code);
			entry.getValue().writeToParcel(dest, flags);
		}

		dest.writeInt(updated.size());
		for (CardType2 cardType : updated) {
			dest.writeInt(cardType.code);
		}

		dest.writeInt(pending.size());
		for (CardType2 cardType : pending) {
			dest.writeInt(cardType.code);
		}
	}
}
