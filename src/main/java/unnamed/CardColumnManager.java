/*
 * Arranges dashboard cards into a row of vertical column views plus an optional single-card header
 * and footer, and keeps that arrangement in step with a compact layout string stored in Settings.
 * A host first calls bindViews to attach the scroll view and containers, then loadLayout or
 * applyLayout parses a layout string into cardsByColumn, resizes the columns and posts a runnable
 * that builds the cards. Every card insertion and removal goes through addCardToColumn and
 * removeCardFromColumn, which keep presentCardTypes, the configurations map, column weights, the
 * empty view and the pendingSave flag consistent. Selection queries walk header, columns and
 * footer on each call instead of caching, and saveLayout writes the string back only when a layout
 * or configuration change is pending.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;
import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * This class:
 * <ul>
 * <li>handles column maintenance (add, remove, etc.),</li>
 * <li>handles multi-selection</li>
 * <li>handles global states, eg. multiple columns, drag and drop states.</li>
 * </ul>
 * </p>
 */
public class CardColumnManager {
	
	/**
	 * Sentinel column indices are all negative so they can never collide with a real column index;
	 * isValidColumn relies on that by treating any value of zero or more as a real column.
	 */
	public static final int COLUMN_NONE = -2;
	public static final int COLUMN_HEADER = -3;
	public static final int COLUMN_FOOTER = -4;
	public static final int COLUMN_INVALID = -5; 
	
	/**
	 * Flag for getColumnWidth: when this bit is set, an unmeasured width of 0 is returned as is
	 * instead of being replaced by an estimate.
	 */
	public static final int COLUMN_WIDTH_REFRESH = 1;
	
	public static boolean isValidColumn(int columnIndex) {
		return columnIndex >= 0;
	}
	
	/**
	 * Used for resources, settings, toasts and inflation.
	 */
	@NonNull public final Context context;
	
	/** Callback hooks for card changes. */
	public final CardCallbacks listener;
	
	/**
	 * Starts and finishes the support action mode; onCardMoved and invalidateActionMode close any
	 * open mode through it.
	 */
	private final ActionModeStarter host;
	/**
	 * The ActionMode callback methods of this class forward every call to this callback after
	 * tracking the mode.
	 */
	private final ActionMode.Callback actionModeCallback;
	
	/** Types currently present in the layout. */
	@NonNull
	private final Set<CardType2> presentCardTypes = new HashSet<>(10);
	
	/** All available types. */ 
	@NonNull final Set<CardType2> availableCardTypes;
	
	/** Default portrait mode layout. */
	@NonNull private final String portraitLayoutKey;

	/** Default landscape mode layout. */ 
	@NonNull private final String landscapeLayoutKey;
	
	/** Whether multi column mode is enabled. */
	private boolean multipleColumns;
	
	/** Whether layout changes are enabled. */
	private boolean arrangeable;
	
	/** Whether updates to the layout are suspended. */
	boolean updateSuspended = false;

	/** Orientation at creation time, used when saving the layout. */
    int orientation = -1;
	
	/**
	 * Set in onCreateActionMode and cleared in onDestroyActionMode, so hasActionMode reflects
	 * whether a mode is currently open.
	 */
	@Nullable private ActionMode actionMode;
	
	/** Types that will not be shown. */ 
	@Nullable
	Set<CardType2> excludedTypes = null;

	/**
	 * Cache of each card's configuration keyed by card type, kept current by addCardToColumn,
	 * removeCardFromColumn and onCardConfigChanged; getConfigurations rebuilds it from the views
	 * only when it is empty.
	 */
	@NonNull
	private final HashMap<CardType2, CardConfiguration> configurations = new HashMap<>(); 
	
	/** Parsed layout data per column, kept until the layout is built. */ 
	@Nullable
	SparseArray<List<ViewOrderData>> cardsByColumn = null;
	
	/** Whether the layout was modified since the last save. */  
	private boolean pendingSave = false;
	
	/**
	 * Set when a card configuration changes; saveLayout writes if either this or pendingSave is
	 * set, and clears both.
	 */
	private boolean pendingConfigSave = false;
	
	/**
	 * Null until bindViews runs; getMaxColumns uses its width and, before API 11, updateWeights
	 * reschedules through it.
	 */
	@Nullable private ScrollView scrollView = null;
	
	/** Viewgroup housing the card columns. */  
	@Nullable ViewGroup columnContainer = null;
	
	/** Viewgroup housing a card that will be shown above all columns. */
	@Nullable private ViewGroup headerContainer = null;
	
	/** Viewgroup housing a card that will be shown below all columns. */
	@Nullable private ViewGroup footerContainer = null;
	
	/**
	 * Inflated lazily by setEmptyViewVisible the first time the empty state must be shown.
	 */
	@Nullable private ViewStub emptyStub = null;
	
	/**
	 * Stays null until the stub is inflated, after which only its visibility is toggled.
	 */
	@Nullable private View emptyView = null;
		
	
	/**
	 * Only stores references and reads the arrangement and multi-column switches from Settings; no
	 * views exist yet, so bindViews must be called before any column or card operation has an
	 * effect.
	 */
	public CardColumnManager(@NonNull Context context, @NonNull EnumSet<CardType2> availableCardTypes,
			@NonNull String portraitLayoutKey, @NonNull String landscapeLayoutKey, 
			ActionModeStarter host, CardCallbacks listener, ActionMode.Callback callback) {
		
		this.context = context;
		this.listener = listener;
		this.host = host;
		this.actionModeCallback = callback;
		this.availableCardTypes = availableCardTypes;
		this.portraitLayoutKey = portraitLayoutKey;
		this.landscapeLayoutKey = landscapeLayoutKey;
		// Captured once so that saving and loading use the orientation the manager was created in.
		orientation = this.context.getResources().getConfiguration().orientation;
		
		Settings settings = Settings.getInstance2(context);
		arrangeable = settings.isDynamicLayoutViewArrangementEnabled();
		multipleColumns = settings.isDynamicLayoutMultipleColumnsEnabled();
	}
	
	/**
	 * Mirrors the arrangement switch that was read from Settings at construction or last set
	 * through setArrangeable.
	 */
	public boolean isArrangeable() {
		return arrangeable;
	}
	
	/**
	 * Persists the switch immediately so the next manager created reads the same value.
	 */
	public void setArrangeable(boolean arrangeable) {
		this.arrangeable = arrangeable;
		
		Settings.getInstance2(context).setDynamicLayoutViewArrangementEnabled(arrangeable);
	}
	
	/**
	 * Reflects the multi-column switch; getMaxColumns returns 1 whenever this is false.
	 */
	public boolean isMultipleColumns() {
		return multipleColumns;
	}
	
	/**
	 * The field is assigned before setColumnCount(1) so that getMaxColumns already reports 1 and
	 * the column reduction is not clamped back up. Enabling adds no columns here; extra columns
	 * appear only when a layout is applied again.
	 */
	public void setMultipleColumns(boolean enable) {
		this.multipleColumns = enable;
		
		if (enable) 
			Toast.makeText(context, R.string.toast_multiple_columns_were_enabled, Toast.LENGTH_LONG).show();
		else {
			setColumnCount(1);
		}
		
		Settings.getInstance2(context).setDynamicLayoutMultipleColumnsEnabled(enable);
	}
	
	/**
	 * Clears a static cache shared by all cards, so it affects every manager instance.
	 */
	public static void clearCardCache() {
		Card.cardDataCache.clear();
	}
	
	/**
	 * Sets types that should not be displayed.
	 * Use null to reset the set.
	 */
	public void setExcludedTypes(@Nullable Set<CardType2> excludedTypes) {
		// The set is read by applyLayout while parsing and by getAvailableTypes; changing it does
		// not remove cards already shown.
		this.excludedTypes = excludedTypes;
	}
	
	/**
	 * Finds how many columns of at least min_card_width fit the width. Example with availableWidth
	 * 1000 and minWidth 300: i=2 gives 500, i=3 gives 333, i=4 gives 250 which is below 300, so 3
	 * is returned. The result is capped at 5 and is 1 when multiple columns are off.
	 */
	public int getMaxColumns() {		
		if (multipleColumns) {
			// Before the scroll view is bound or measured its width is 0, so the screen width
			// minus both horizontal margins is used instead on API 13 and later.
			int availableWidth = scrollView == null ? 0 : scrollView.getWidth();
			Resources res = context.getResources();
			
			if (availableWidth == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				availableWidth = res.getDisplayMetrics().widthPixels - 2 * res.getDimensionPixelSize(R.dimen.activity_list_horizontal_margin);
			}
			
			final int minWidth = res.getDimensionPixelSize(R.dimen.min_card_width);
			
			for (int i = 2; i <= 5; ++i) {
				// With a width still 0 (older API and unmeasured view) the first test 0/2 is below
				// any positive minimum, giving 1 column.
				if (availableWidth / i < minWidth) return i - 1;
			}
			
			return 5;
		}
		else
			return 1;
	}
	
	/**
	 * Shortcut that adds the info card; it returns null like the full overload when the card is
	 * already present or no column is found.
	 */
	public Card addCard(int columnIndex, int position) {
		return addCard(CardType2.CARD_INFO, columnIndex, position);
	}
	
	@Nullable
	public Card addCard(@NonNull CardType2 type, int columnIndex, int position) {
		if ((availableCardTypes.contains(type) || type == CardType2.CARD_INFO || type == CardType2.PRO_FLAVOR_REQUIRED) 
		&& !containsCardType(type)) {
			// COLUMN_NONE creates a first column if needed and picks the shortest; an index past
			// the end is clamped to the last column by getColumnAt.
			ViewGroup column = getColumnAt(columnIndex);
			
			if (column != null) {
				final Card card = createCard(type, column);
				if (card != null) {
					addCardToColumn(column, card, position);
					
					// Listeners are told the layout is invalid, the card set changed and loading
					// finished, in that order, after the card is already attached.
					if (listener != null) {
						listener.onLayoutInvalidated();
						listener.onCardsUpdated();
						listener.onLoadFinished();
					}
					
					return card;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Looks the type up through findCardLocation, so the header is searched first and the footer
	 * only when a column container is bound; returns the removed card or null when no card of that
	 * type is found.
	 */
	@Nullable
	public Card removeCard(@NonNull CardType2 type) {
		Card card = null;
		CardLocation location = findCardLocation(type);
		
		if (location != null) {
			final ViewGroup column = getColumnAt(location.column);
			if (column != null) {
				removeCardFromColumn(column, location.card);
				
				card = location.card;
			}
		}
		
		return card;
	}
	
	/**
	 * Adds a new column at the specified position.
	 * @return The newly added column, or null in case of an error.
	 */
	@Nullable
	public ViewGroup addColumn(int atPosition) {
		if (columnContainer != null) {
			int oldColumnCount = columnContainer.getChildCount();
			
			ViewGroup column = createColumn(LayoutInflater.from(context), columnContainer);
			if (column != null) {			
				columnContainer.addView(column, atPosition);
				
				onColumnsChanged(oldColumnCount, oldColumnCount + 1, atPosition, atPosition);
				
				return column;
			}
		}
		
		return null;
	}
	
	/**
	 * Before the column container exists the count comes from the parsed layout data, so callers
	 * see the planned number of columns during setup.
	 */
	public int getColumnCount() {
		return columnContainer == null ? (cardsByColumn == null ? 0 : cardsByColumn.size()) : 
			columnContainer.getChildCount();
	}
	
	/**
	 * True once bindViews found the column container view.
	 */
	public boolean hasColumns() {
		return columnContainer != null;
	}
	
	/**
	 * Clamps the requested count between 1 and getMaxColumns before adding or removing columns, so
	 * setColumnCount(4) with multiple columns off yields one column.
	 */
	public void setColumnCount(int columnCount) {
		resizeColumns(columnCount, false);
		
		if (listener != null) listener.onLoadFinished();
	}
		
	/**
	 * Binds the scroll container, the column containers and the empty view stub.
	 */
	public void bindViews(@NonNull View v) {
		ScrollView scrollView = (ScrollView) v.findViewById(R.id.content_scroll_container);
		if (scrollView == null) {
			throw new IllegalArgumentException("No scroll container found, add a ScrollView with ID" +
			" R.id.content_scroll_container and put the column ViewGroups inside it.");
		}
		
		this.columnContainer = (ViewGroup) v.findViewById(R.id.content_column_layout);
		this.headerContainer = (ViewGroup) v.findViewById(R.id.content_header);
		this.footerContainer = (ViewGroup) v.findViewById(R.id.content_footer);
		
		ViewStub emptyStub = (ViewStub) v.findViewById(android.R.id.empty);
		
		this.emptyStub = emptyStub;
		this.scrollView = scrollView;
		
		// Drag and drop only exists from API 11, so the drag listener that handles card moves is
		// attached only there.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			scrollView.setOnDragListener(new CardDragListener(this));
		}
	}

	/**
	 * Inflating happens only on the first request to show; a request to hide before the stub was
	 * ever inflated does nothing, so the empty view is never created just to be hidden.
	 */
	private void setEmptyViewVisible(boolean visible) {
		if (emptyStub != null) {
			if (emptyView == null) {
				if (visible) {
					emptyView = emptyStub.inflate();
					
					TextView tv = (TextView) emptyView.findViewById(android.R.id.text1);
					tv.setTypeface(TypefaceCache.getTypefaceWithStyle(context, 2, tv.getTypeface()));
					
					View actionView = emptyView.findViewById(R.id.action_restore_default_cards);
					// The restore button inside the empty view lets the user return to the default
					// layout from the empty state.
					actionView.setOnClickListener(new RestoreDefaultClickListener(this));
				}
				else
					return;
			}
			
			emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Unlike getColumnAt this does not clamp; an index outside the children returns null because
	 * ViewGroup.getChildAt does so.
	 */
	@Nullable
	public ViewGroup getColumn(int columnIndex) {
		return columnContainer == null ? null : (ViewGroup) columnContainer.getChildAt(columnIndex);
	}
	
	/**
	 * Returns a new list each call, in left-to-right child order; empty when no container is
	 * bound.
	 */
	@NonNull
	public List<ViewGroup> getColumns() {
		final int count = columnContainer == null ? 0 : columnContainer.getChildCount();
		List<ViewGroup> columns = new ArrayList<>(count);
		
		for (int columnIndex = 0; columnIndex < count; ++columnIndex) {
			columns.add((ViewGroup) columnContainer.getChildAt(columnIndex));
		}
		
		return columns;
	}
	
	/**
	 * Resolves header and footer first; for any other index the column container is used, and an
	 * out-of-range index or missing container yields 0.
	 */
	public int getColumnWidth(int columnIndex, int flags) {
		int width = -1;
		
		if (columnIndex == COLUMN_HEADER) {
			if (headerContainer == null) return 0;
			width = headerContainer.getWidth();
		}
		
		else if (columnIndex == COLUMN_FOOTER) {	
			if (footerContainer == null) return 0;
			width = footerContainer.getWidth();
		}
		
		if (width == -1) {
			if (columnContainer == null) return 0;
			
			final int columnCount = columnContainer.getChildCount();
			
			if (columnIndex < 0 || columnIndex >= columnCount) return 0;
			
			width = columnContainer.getChildAt(columnIndex).getWidth();
		}
		
		// A width of 0 means the view has not been measured; without COLUMN_WIDTH_REFRESH the
		// width is estimated from card data, while with it the caller gets the raw 0 to detect
		// that layout is still pending.
		if ((flags & COLUMN_WIDTH_REFRESH) != COLUMN_WIDTH_REFRESH && width == 0) {
			// Not measured yet, estimate the width
			width = estimateColumnWidth(columnIndex);
		}
		
		return width;
	}
	
	@Nullable
	public ScrollView getScrollView() {
		return scrollView;
	}
	
	public CardCallbacks getListener() {
		return listener;
	}
	
	/**
	 * Search order is header, then columns left to right and top to bottom, then footer, so the
	 * first match in that order wins; the footer is only checked when a column container is bound.
	 */
	@Nullable
	public CardLocation findCardLocation(@NonNull CardType2 type) {
		Card card = getHeaderCard();
		
		if (card != null && card.isType(type))
			return new CardLocation(card, COLUMN_HEADER, 0);
		
		if (columnContainer != null) {
			final int columnCount = columnContainer.getChildCount();
			
			for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
				ViewGroup column = (ViewGroup) columnContainer.getChildAt(columnIndex);
				
				final int cardCount = column.getChildCount();
				
				for (int cardIndex = 0; cardIndex < cardCount; ++cardIndex) {
					if ((card = (Card) column.getChildAt(cardIndex)) != null && card.isType(type))
						return new CardLocation(card, columnIndex, cardIndex);
				}
			}
			
			card = getFooterCard();
			if (card != null && card.isType(type))
				return new CardLocation(card, COLUMN_FOOTER, 0);
		}
		
		return null;
	}
	
	/**
	 * Same search order and footer condition as findCardLocation, but returns the card without its
	 * position.
	 */
	@Nullable
	public Card findCard(@NonNull CardType2 type) {
		Card card = getHeaderCard();
		
		if (card != null && card.isType(type))
			return card;
		
		if (columnContainer != null) {
			final int columnCount = columnContainer.getChildCount();
			
			for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
				ViewGroup column = (ViewGroup) columnContainer.getChildAt(columnIndex);
				
				final int cardCount = column.getChildCount();
				
				for (int cardIndex = 0; cardIndex < cardCount; ++cardIndex) {
					if ((card = (Card) column.getChildAt(cardIndex)) != null && card.isType(type))
						return card;
				}
			}
			
			card = getFooterCard();
			if (card != null && card.isType(type))
				return card;
		}
		
		return null;
	}
	
	/**
	 * Header and footer containers hold at most one card, which addCardToColumn enforces, so the
	 * first child is the card.
	 */
	@Nullable
	public Card getHeaderCard() {
		if (headerContainer != null && headerContainer.getChildCount() != 0)
			return (Card) headerContainer.getChildAt(0);
		else
			return null;
	}
	
	@Nullable
	public Card getFooterCard() {
		if (footerContainer != null && footerContainer.getChildCount() != 0)
			return (Card) footerContainer.getChildAt(0);
		else
			return null;
	}
	
	/**
	 * Returns the first selected card in header, columns, footer order, or null.
	 */
	@Nullable
	public Card getSelectedCard() {
		Card card = getHeaderCard();
		if (card != null && card.isSelected())
			return card;
		
		if (columnContainer != null) {
			final int columnCount = columnContainer.getChildCount();
			
			for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
				ViewGroup column = (ViewGroup) columnContainer.getChildAt(columnIndex);
				
				final int cardCount = column.getChildCount();
				
				for (int cardIndex = 0; cardIndex < cardCount; ++cardIndex) {
					if ((card = (Card) column.getChildAt(cardIndex)) != null && card.isSelected())
						return card;
				}
			}
			
			card = getFooterCard();
			if (card != null && card.isSelected())
				return card;
		}
		
		return null;
	}
	
	/**
	 * Rescans after each deselection, so the loop ends once setSelected(false) leaves no card
	 * reporting isSelected; each pass is a full scan.
	 */
	public void clearSelection() {
		Card selected = getSelectedCard();
		
		while (selected != null) {
			selected.setSelected(false);
			selected = getSelectedCard();
		}
	}
	
	public boolean hasSelection() {
		return getSelectedCard() != null;
	}
	
	/**
	 * @return true only if exactly one card is selected.
	 */
	public boolean hasSingleSelection() {
		boolean foundOne = false; 
		Card card = getHeaderCard();
		if (card != null && card.isSelected()) foundOne = true;
		
		card = getFooterCard();
		if (card != null && card.isSelected()) {
			if (foundOne) return false;
			
			foundOne = true;
		}
		
		if (columnContainer != null) {
			final int columnCount = columnContainer.getChildCount();
			
			for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
				ViewGroup column = (ViewGroup) columnContainer.getChildAt(columnIndex);
				
				final int cardCount = column.getChildCount();
				
				for (int cardIndex = 0; cardIndex < cardCount; ++cardIndex) {
					if ((card = (Card) column.getChildAt(cardIndex)) != null && card.isSelected()) {
						if (foundOne)
							return false;
						
						foundOne = true;
					}
				}
			}
			
			return foundOne;
		}
		
		return false;
	}
	
	/**
	 * Counts selected cards in columns, header and footer, but only when a column container is
	 * bound; otherwise the result is 0.
	 */
	public int countSelected() {
		int count = 0;
		
		if (columnContainer != null) {
			final int columnCount = columnContainer.getChildCount();
			
			for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
				ViewGroup column = (ViewGroup) columnContainer.getChildAt(columnIndex);
				
				final int cardCount = column.getChildCount();
				
				for (int cardIndex = 0; cardIndex < cardCount; ++cardIndex) {
					View card = column.getChildAt(cardIndex);
					if (card != null && card.isSelected()) ++count; 
				}
			}
			
			Card headerCard = getHeaderCard();
			if (headerCard != null && headerCard.isSelected())
				++count;
			
			Card footerCard = getFooterCard();
			if (footerCard != null && footerCard.isSelected())
				++count;
		}
		
		return count;
	}
	
	/**
	 * Answers from the presentCardTypes set, which addCardToColumn and removeCardFromColumn
	 * maintain, so no view scan is needed.
	 */
	public boolean containsCardType(@NonNull CardType2 type) {
		return presentCardTypes.contains(type);
	}
	
	/**
	 * A set is used so each card view appears once; order is not preserved.
	 */
	@NonNull
	public Set<Card> getAllCards() {
		Set<Card> cards = new HashSet<>(20);
		
		Card card = getHeaderCard();
		if (card != null) cards.add(card);
		
		card = getFooterCard();
		if (card != null) cards.add(card);
		
		if (columnContainer != null) {
			final int columnCount = columnContainer.getChildCount();
			
			for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
				final ViewGroup column = (ViewGroup) columnContainer.getChildAt(columnIndex);
				
				final int cardCount = column.getChildCount();
				
				for (int cardIndex = 0; cardIndex < cardCount; ++cardIndex) {
					View cardView = column.getChildAt(cardIndex);
					
					if (cardView != null) {
						cards.add((Card)cardView);
					}
				}		
			}
		}
		
		return cards;
	}
	
	/**
	 * Header and footer types are collected before the early return on zero columns, so they are
	 * reported even without columns.
	 */
	@NonNull
	public Set<CardType2> getSelectedTypes() {
		Set<CardType2> types = new HashSet<>(10);
		
		Card card = getHeaderCard();
		if (card != null && card.isSelected())
			types.add(card.getType());
		
		card = getFooterCard();
		if (card != null && card.isSelected())
			types.add(card.getType());
		
		final ViewGroup columnContainer = this.columnContainer;
		final int columnCount = columnContainer == null ? 0 : columnContainer.getChildCount();
		
		if (columnCount == 0) return types;
		
		for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
			ViewGroup column = (ViewGroup) columnContainer.getChildAt(columnIndex);
			
			final int cardCount = column.getChildCount();
			
			for (int cardIndex = 0; cardIndex < cardCount; ++cardIndex) {
				View view = column.getChildAt(cardIndex);
				
				if (view != null && view.isSelected()) {
					CardType2 type = ((Card) view).getType();
					
					if (type != null)
						types.add(type);
				}
			}
		}
		
		return types;
	}
	
	/**
	 * Builds two parallel arrays so the item chosen in the dialog at index i maps to types[i] in
	 * the click listener. An empty collection shows no dialog.
	 */
	public void showAddCardDialog(@NonNull Collection<CardType2> availableCardTypes) {
		final int count = availableCardTypes.size();
		
		if (count == 0) return;
		
		final CharSequence[] items = new CharSequence[count];
		final CardType2[] types = new CardType2[count];
		
		String proTitleSuffix = null;
		if (!ProRestrictions.isLimited()) {
			// Add the pro requirement suffix
			proTitleSuffix = " (" + context.getString(R.string.title_require_pro_flavor) + ")";
		}			
		
		int index = 0;
		for (CardType2 type : availableCardTypes) {
			// Pro-only types get the suffix appended to their title so the list shows which cards
			// need the pro flavor.
			items[index] = ProRestrictions.isCardProOnly(type) ? Card.getTitle(context, type) + proTitleSuffix :
				Card.getTitle(context, type);
			types[index] = type;
			
			++index;
		}		
		
		BaseUtils.createDialogBuilder(context)
		.setTitle(R.string.title_add_card)
		.setItems(items, new CardMenuDialogListener(this, types, items))
		// Fallback setting for pre-Honeycomb devices
		.setInverseBackgroundForced(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		.show();
	}
	
	/**
	 * Removes every selected card from header, columns and footer. A bound column container is
	 * required since it is dereferenced without a check.
	 */
	public void reorderSelected() {
		final ViewGroup columnContainer = this.columnContainer;
		final int columnCount = columnContainer.getChildCount();
		
		if (columnCount == 0) return;
		
		// Begin update
		suspendUpdates();
		
		Card headerCard = getHeaderCard();
		if (headerCard != null && headerCard.isSelected())
			removeCardFromColumn(headerContainer, headerCard);
		
		for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
			ViewGroup column = (ViewGroup) columnContainer.getChildAt(columnIndex);
			
			int cardIndex = column.getChildCount();
			
			// Walks each column from the last card down so that removing a card does not shift the
			// indices still to be visited.
			while (--cardIndex >= 0) {
				Card card = (Card) column.getChildAt(cardIndex);
				
				if (card != null && card.isSelected()) {
					removeCardFromColumn(column, card);
				}
			}
		}
		
		Card footerCard = getFooterCard();
		if (footerCard != null && footerCard.isSelected())
			removeCardFromColumn(footerContainer, footerCard);
		
		// End update
		resumeUpdates();
	}
	
	/**
	 * Writes only when something changed since the last save. Keys 0, 3, 13 and 14 select the
	 * screen's stored order, matching loadLayout; any other key writes nothing but still clears
	 * both pending flags.
	 */
	public void saveLayout(int viewSettingsKey) {
		if (!pendingSave && !pendingConfigSave) return;
		
		Settings settings = Settings.getInstance2(context);
		String layout = getLayoutString();
		
		switch (viewSettingsKey) {
		case 0: settings.setHomeViewOrder(layout, getOrientation()); break;
		case 3: settings.setStockViewOrder(layout, getOrientation()); break;
		case 13: settings.setStatisticsViewOrder(layout, getOrientation()); break;
		case 14: settings.setConsumptionViewOrder(layout, getOrientation()); break;
		}
		
		pendingSave = false;
		pendingConfigSave = false;
	}
	
	/**
	 * Encodes the layout: header as "!key", columns joined by ";", cards within a column joined by
	 * ">", footer as ";!key", each card optionally followed by "/config". Example with header A,
	 * columns [B, C] and [D], footer E: "!A", then ";B>C", then ";D", then ";!E", giving
	 * "!A;B>C;D;!E".
	 */
	@NonNull
	public String getLayoutString() {
		ViewGroup columnContainer = this.columnContainer;
		
		// Without a container or any columns the layout is the empty string, which applyLayout
		// treats as the empty layout.
		if (columnContainer == null) return "";
		
		final int columnCount = columnContainer.getChildCount();
		
		if (columnCount == 0) return "";
		
		final StringBuilder s = new StringBuilder(40);
		
		Card card = getHeaderCard();
		
		if (card != null) {
			s.append('!').append(card.getRealTypeKey());
			appendConfiguration(s, card);
		}
		
		for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
			ViewGroup column = (ViewGroup) columnContainer.getChildAt(columnIndex);
			
			if (s.length() > 0) s.append(";");
			
			int cardIndex = 0,
				cardCount = column.getChildCount();
				
			boolean first = true;
						
			while (cardIndex < cardCount) {
				card = (Card) column.getChildAt(cardIndex);
									
				// The info card is never written into the string, so it is not restored from a
				// saved layout.
				if (card != null && card.getType() != CardType2.CARD_INFO) {
					if (first)
						first = false;
					else
						s.append(">");
					
					s.append(card.getRealTypeKey());
					appendConfiguration(s, card);
				}
				
				++cardIndex;
			}
		}
		
		card = getFooterCard();
		
		if (card != null) {
			if (s.length() > 0) s.append(";");
			
			s.append('!').append(card.getRealTypeKey());
			appendConfiguration(s, card);
		}
		
		return s.toString();
	}
	
	/**
	 * Falls back to the current configuration only while orientation is negative, such as its
	 * initial value -1.
	 */
	public int getOrientation() {
		return orientation < 0 ? context.getResources().getConfiguration().orientation : orientation;
	}
	
	/**
	 * Returns the index of the column holding the card, or COLUMN_HEADER / COLUMN_FOOTER. For a
	 * card without a parent, the parsed layout data is searched by type and the stored position is
	 * returned; if nothing matches the result is -1.
	 */
	public int findCardPosition(@NonNull Card card) {
		ViewGroup parent = (ViewGroup) card.getParent();
		
		int position = indexOfColumn(parent);
		
		// Any value other than -1, including COLUMN_INVALID for an unknown parent, is returned
		// directly without consulting the parsed data.
		if (position != -1) return position;
		
		if (cardsByColumn != null) {
			final int columnCount = cardsByColumn.size();
			
			CardType2 type = card.getType();
			
			for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
				List<ViewOrderData> column = cardsByColumn.valueAt(columnIndex);
				
				for (ViewOrderData cardData : column) {
					if (cardData.view == type)
						return cardData.position;
				}
			}
		}
		
		return position;
	}

	/**
	 * Returns -1 only for a null view and COLUMN_INVALID for a view that is none of the known
	 * containers, so callers can distinguish an unattached card from a foreign parent.
	 */
	int indexOfColumn(@Nullable ViewGroup columnView) {
		if (columnView == null)
			return -1;
		
		else if (columnView == headerContainer)
			return COLUMN_HEADER;
		
		else if (columnView == footerContainer)
			return COLUMN_FOOTER;
		
		else if (columnContainer != null) {
			final int childCount = columnContainer.getChildCount();
			
			for (int i = 0; i < childCount; ++i) {
				if ((ViewGroup) columnContainer.getChildAt(i) == columnView)
					return i;
			}
		}
		
		return COLUMN_INVALID;
	}
	
	/**
	 * Adds "/" and the configuration text only when the configuration yields a non-empty string,
	 * so unconfigured cards add nothing after their key.
	 */
	private static void appendConfiguration(@NonNull StringBuilder s, @NonNull Card card) {
		final CardConfiguration configuration = card.getConfiguration();
		
		if (configuration != null && !TextUtils.isEmpty(configuration.toLayoutString())) {
			s.append("/");
			s.append(configuration.toLayoutString());
		}
	}
	
	/**
	 * Reads the stored order for the screen, passing both default keys to Settings, and applies
	 * it; an unknown key leaves the layout untouched.
	 */
	public void loadLayout(int viewSettingsKey) {
		Settings settings = Settings.getInstance2(context);
		
		switch (viewSettingsKey) {
		case 0:
			applyLayout(settings.getHomeViewOrder(portraitLayoutKey, landscapeLayoutKey));
			break;

		case 3:
			applyLayout(settings.getStockViewOrder(portraitLayoutKey, landscapeLayoutKey));
			break;

		case 13:
			applyLayout(settings.getStatisticsViewOrder(portraitLayoutKey, landscapeLayoutKey));
			break;

		case 14:
			 applyLayout(settings.getConsumptionViewOrder(portraitLayoutKey, landscapeLayoutKey));
			 break;
		}
	}
	
	/**
	 * The default keys are themselves layout strings that applyLayout parses. Both pending flags
	 * are set so the next saveLayout overwrites the stored order with the defaults.
	 */
	public void restoreDefaultLayout() {
		final boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		applyLayout(isLandscape ? landscapeLayoutKey : portraitLayoutKey);
		
		pendingSave = true;
		pendingConfigSave = true;
	}

	/**
	 * Skips all work when the requested layout matches the current one ignoring case; for two
	 * empty strings onLayoutChanged still runs so the empty view is shown.
	 */
	public void applyLayout(@NonNull String layout) {
		String currentLayout = getLayoutString();
		if (currentLayout.equalsIgnoreCase(layout)) {
			if (layout.isEmpty())
				onLayoutChanged();
			
			return;
		}
		
		SparseArray<List<ViewOrderData>> cardsByColumn = this.cardsByColumn;
		
		if (cardsByColumn == null) {
			cardsByColumn = new SparseArray<>(5);
			this.cardsByColumn = cardsByColumn;
		}
		
		// Parsing fills cardsByColumn and returns the column count, limited to getMaxColumns or to
		// 1 when multiple columns are off, and drops excluded types.
		final int columnCount = ViewOrderData.parseViewOrder(layout, excludedTypes, cardsByColumn, 
				multipleColumns ? getMaxColumns() : 1);
		
		final int cardColumnCount = cardsByColumn.size();
		final ViewGroup columnContainer = this.columnContainer;
		
		if (columnContainer != null) {
			// Temporarily disable transitions for columns
			setColumnTransitions(columnContainer, false);
			
			resizeColumns(columnCount, true);
			
			setColumnTransitions(columnContainer, true);
			
			// No parsed columns means an empty layout: one column remains, its cards are removed
			// and their types dropped from presentCardTypes, and onLayoutChanged then shows the
			// empty view.
			if (cardColumnCount == 0) {
				// Empty layout
				setColumnCount(1);
				ViewGroup column = (ViewGroup) columnContainer.getChildAt(0);
				for (int i = column.getChildCount() - 1; i >= 0; --i) {
					Card card = (Card) column.getChildAt(i);
					if (card != null) presentCardTypes.remove(card.getType());
				}
				column.removeAllViews();
				
				onLayoutChanged();
			}
			else {
				// Begin update
				beginUpdate();
				
				// Cleanup
				final int childCount = columnContainer.getChildCount();
				
				// Existing cards are kept by type so the posted runnable can reuse card views
				// instead of creating new ones; with no columns there is nothing to keep and null
				// is passed.
				HashMap<CardType2, Card> keepCards;
				
				if (childCount == 0) {
					// No cards to keep
					keepCards = null;
				}
				else {
					// Remove all views but keep their types
					keepCards = new HashMap<>();
					
					for (int i = 0; i < childCount; ++i) {
						ViewGroup column = (ViewGroup) columnContainer.getChildAt(i);
						
						int cardIndex = 0,
							cardCount = column.getChildCount();
						
						while (cardIndex < cardCount) {
							Card card = (Card) column.getChildAt(cardIndex);
							// Keyed by type, so a second card of the same type would replace the
							// first entry.
							if (card != null)
								keepCards.put(card.getType(), card);
							
							++cardIndex;
						}
						
						// Disable transitions before removing the cards
						setColumnTransitions(column, false);
					
						column.removeAllViews();
					}
					
					Card headerCard = getHeaderCard();
					if (headerCard != null) {
						keepCards.put(headerCard.getType(), headerCard);
						
						if (headerContainer != null) headerContainer.removeAllViews();
					}
					
					Card footerCard = getFooterCard();
					if (footerCard != null) {
						keepCards.put(footerCard.getType(), footerCard);
						
						if (footerContainer != null) footerContainer.removeAllViews();
					}
				}
				
				// Build the actual layout
				columnContainer.post(new CardRefreshRunnable(this, keepCards));
	
			}
		}
	}
	
	/**
	 * Returns the live cached map, not a copy; when empty it is filled from the header, footer and
	 * all column cards.
	 */
	@NonNull
	public HashMap<CardType2, CardConfiguration> getConfigurations() {
		HashMap<CardType2, CardConfiguration> configurations = this.configurations;
		
		if (configurations.size() <= 0) {
			Card card = getHeaderCard();
			if (card != null) configurations.put(card.getType(), card.getConfiguration());
			
			card = getFooterCard();
			if (card != null) configurations.put(card.getType(), card.getConfiguration());
			
			ViewGroup columnContainer = this.columnContainer;
			
			if (columnContainer != null) {
				
				final int columnCount = columnContainer.getChildCount();
			
				for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
					ViewGroup column = (ViewGroup) columnContainer.getChildAt(columnIndex);
					
					final int cardCount = column.getChildCount();
					
					for (int cardIndex = 0; cardIndex < cardCount; ++cardIndex) {
						card = (Card) column.getChildAt(cardIndex);
						
						if (card != null)
							configurations.put(card.getType(), card.getConfiguration());
					}
				}

			}
		}
		
		return configurations;
	}
	
	// ActionMode.Callback
	
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		actionMode = mode;
		return actionModeCallback.onCreateActionMode(mode, menu);
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return actionModeCallback.onPrepareActionMode(mode, menu);
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return actionModeCallback.onActionItemClicked(mode, item);
	}

	/**
	 * Clears the stored mode before delegating so hasActionMode is already false while the
	 * callback runs.
	 */
	public void onDestroyActionMode(ActionMode mode) {
		actionMode = null;
		actionModeCallback.onDestroyActionMode(mode);
	}
	
	// Menu handling
	
	public void updateMenu(@NonNull Menu menu) {
		MenuItem item = menu.findItem(R.id.action_add_card);
		if (item != null) {
			item.setEnabled(!getAvailableTypes().isEmpty());
		}
		
		item = menu.findItem(R.id.action_arrangeable_cards);
		if (item != null) {
			item.setChecked(arrangeable);
		}
		
		item = menu.findItem(R.id.action_multiple_columns);
		if (item != null) {
			item.setChecked(multipleColumns);
		}
	}
	
	/**
	 * Result is the offered types minus excluded types minus types currently shown; the copy into
	 * an EnumSet keeps the caller from modifying availableCardTypes.
	 */
	@NonNull
	public Set<CardType2> getAvailableTypes() {
		EnumSet<CardType2> types = EnumSet.noneOf(CardType2.class);
		types.addAll(availableCardTypes);
		
		if (excludedTypes != null)
			types.removeAll(excludedTypes);
		
		types.removeAll(getPresentTypes());
		
		return types;
	}
	
	/**
	 * Built from each card's real type by scanning the views, unlike presentCardTypes which stores
	 * getType values.
	 */
	@NonNull
	public Set<CardType2> getPresentTypes() {
		Set<CardType2> types = new HashSet<>();
		
		Card card = getHeaderCard();
		if (card != null) types.add(card.getRealType());
		
		card = getFooterCard();
		if (card != null) types.add(card.getRealType());
		
		ViewGroup columnContainer = this.columnContainer;
		
		if (columnContainer != null) {
			final int columnCount = columnContainer.getChildCount();
					
			for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
				ViewGroup column = (ViewGroup) columnContainer.getChildAt(columnIndex);
				
				final int cardCount = column.getChildCount();
				
				for (int cardIndex = 0; cardIndex < cardCount; ++cardIndex) {
					card = (Card) column.getChildAt(cardIndex);
					if (card != null) {
						CardType2 type = card.getRealType();
						if (type != null) types.add(type); 
					}
				}
			}
		}
		
		return types;
	}
	
	/**
	 * Returns true for the four handled items so the host stops dispatching; check items are
	 * toggled first and the new checked state is then applied and persisted.
	 */
	public boolean onMenuItemSelected(@NonNull MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_restore_default_cards:
			restoreDefaultLayout();
			return true;
			
		case R.id.action_add_card:
			showAddCardDialog(getAvailableTypes());
			return true;
		
		case R.id.action_arrangeable_cards:
			item.setChecked(!item.isChecked());
			setArrangeable(item.isChecked());
			return true;
		
		case R.id.action_multiple_columns:
			item.setChecked(!item.isChecked());
			setMultipleColumns(item.isChecked());
			return true;
		}
		
		return false;
	}
	
	// Helpers
	
	protected int estimateColumnWidth(int columnIndex) {
		int width = 0;
		ViewGroup column = columnContainer == null ? null : 
			(ViewGroup) columnContainer.getChildAt(columnIndex);
		List<ViewOrderData> cardData = cardsByColumn == null ? null : 
			cardsByColumn.get(columnIndex);
		
		if (column == null) {
			// Take the widest spec
			if (cardData != null) {
				for (ViewOrderData cardItem : cardData) {
					int colWidth = Card.getCardData(context, 
							cardItem.view).getWidth(2);
					if (colWidth > width) width = colWidth;
				}
			}
		}
		else {
			final int cardCount = column.getChildCount();			
			
			// Take actual view dimensions first
			for (int cardIndex = 0; cardIndex < cardCount; ++cardIndex) {
				Card card = (Card) column.getChildAt(cardIndex);
				if (card != null) {
					int colWidth = card.getPreferredViewWidth();
					if (colWidth > width) width = colWidth;
				}
			}
			
			if (cardData != null) {
				// Scan card specs
				int colWidth = column.getWidth();
				// An unmeasured column gets the screen width minus both margins, split evenly
				// among columns. Example: 1080 pixels wide, margins of 40 and 3 columns give (1080
				// - 80) / 3 = 333.
				if (colWidth == 0) {
					DisplayMetrics metrics = ScreenMetrics.getMetrics(column);
					Resources res = context.getResources();
					
					colWidth = metrics.widthPixels - 2 * res.getDimensionPixelSize(R.dimen.activity_list_horizontal_margin);
					final int visibleColumns = columnContainer.getChildCount();
					if (visibleColumns != 1 && column != headerContainer && column != footerContainer)
						colWidth = (int)(colWidth / (float)visibleColumns);
				}
				for (ViewOrderData cardItem : cardData) {
					final int estimatedWidth = Card.getCardData(context, 
							cardItem.view).getPreferredWidth(colWidth);
					if (estimatedWidth > width) width = estimatedWidth;
				}
			}
		}
		
		return width;
	}
	
	/**
	 * Card content can change its preferred width, so weights are recomputed before listeners hear
	 * of the change.
	 */
	public void onCardChanged(@NonNull Card card, @Nullable ContentData contentData) {
		updateWeights();

		if (listener != null) {
			listener.onCardContentChanged(card, contentData);
		}
	}
	
	/**
	 * Sets each column's LinearLayout weight in proportion to its estimated width. Example: widths
	 * 300 and 600 give weights 0.33 and 0.67; widths 50 and 950 give 0.05, raised to the 0.1
	 * floor, and 0.95.
	 */
	@SuppressLint("NewApi")
	protected void updateWeights() {
		final ViewGroup columnContainer = this.columnContainer;
		
		if (columnContainer == null) return;
		
		final int columnCount = columnContainer.getChildCount();
		final int[] colWidth = new int[columnCount];
		int totalWidth = 0;
		
		for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
			int width = estimateColumnWidth(columnIndex);
			
			// One column without an estimate means the layout is not ready, so all columns get
			// weight 1/n and nothing further is computed.
			if (width == 0) {
				// Column layout is incomplete, emulate linear layout
				float weight = 1f / (float) columnCount;
				
				for (int colIndex = 0; colIndex < columnCount; ++colIndex) {
					((LinearLayout.LayoutParams)columnContainer.getChildAt(colIndex)
							.getLayoutParams()).weight = weight;
				}
				
				// Stick to equal weights until layout becomes complete
				return;
			}
			
			colWidth[columnIndex] = width;
			
			totalWidth += width;
		}
		
		// Because any zero width returns above, the total is 0 only when there are no columns;
		// then a later update is arranged through a layout change listener on API 11 and above, or
		// a delayed refresh before that.
		if (totalWidth == 0) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				columnContainer.addOnLayoutChangeListener(
						new ColumnLayoutChangeListener(this, columnContainer));				
			}
			else if (scrollView != null) {
				// Reschedule update
				scrollView.postDelayed(new ContentRefreshRunnable(this), 150L);
			}
		}
		
		for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
			ViewGroup columnView = (ViewGroup) columnContainer.getChildAt(columnIndex);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) columnView.getLayoutParams();
			if (params != null)
				params.weight = Math.max(0.1f, colWidth[columnIndex] / (float) totalWidth);
		}
	}	
	
	/**
	 * Any open action mode is closed first since its selection may no longer match. A move between
	 * columns can change every column's width, so all cards redraw their layouts; within one
	 * column only the moved card does.
	 */
	protected void onCardMoved(@NonNull Card card, 
			ViewGroup oldColumn, int oldPosition, ViewGroup newColumn, int newPosition) {
		
		// Close action mode
		host.finishActionMode();

		updateWeights();
		
		// Refresh all card layouts
		if (oldColumn != newColumn) {
			for (Card other : getAllCards()) {
				other.updateLayout();
			}			
		}
		
		card.updateLayout();
		
		pendingSave = true;
		
		if (listener != null) {
			listener.onCardMoved(card, oldColumn, oldPosition, newColumn, newPosition);
		}
	}
	
	/**
	 * Weights are recomputed every time, but the expansion callback is suppressed while updates
	 * are suspended, so a bulk rebuild does not report each toggle.
	 */
	public void onCardToggled(@NonNull Card card, boolean expanded) {
		updateWeights();
		
		if (listener != null && !updateSuspended) {
			listener.onCardExpandedChanged(card, expanded);
		}
	}
	
	/**
	 * All arguments are ignored here; only the weights are recomputed.
	 */
	protected void onColumnsChanged(int oldColumnCount, int newColumnCount, 
			int finalOldColumnCount, int finalNewColumnCount) {
		updateWeights();
	}

	/**
	 * Paired with endUpdate around a full layout rebuild; while set, card adds and removes skip
	 * weight recalculation.
	 */
	protected void beginUpdate() {
		updateSuspended = true;
	}
	
	/**
	 * Closes a rebuild: recomputes weights once, notifies listeners, drops the parsed layout data
	 * and updates the empty view and pendingSave through onLayoutChanged.
	 */
	protected void endUpdate() {
		// Allow manual weight updates from this point
		updateSuspended = false;
		
		updateWeights();
		
		if (listener != null) {
			listener.onLayoutInvalidated();
			listener.onCardsUpdated();
		}
		
		// Clear card add queue
		cardsByColumn = null;
		
		onLayoutChanged();
	}
	
	/**
	 * Lighter pairing than beginUpdate; resumeUpdates only recomputes weights and does not notify
	 * or clear parsed data.
	 */
	protected void suspendUpdates() {
		updateSuspended = true;
	}
	
	protected void resumeUpdates() {
		updateSuspended = false;
		
		updateWeights();
	}
	
	/**
	 * Only adds when the header is empty; COLUMN_HEADER is negative, so addCardToColumn appends
	 * it.
	 */
	protected void addCardToHeader(@NonNull Card card) {
		final ViewGroup headerContainer = this.headerContainer;
		
		 if (headerContainer != null && headerContainer.getChildCount() == 0) {
			 addCardToColumn(headerContainer, card, COLUMN_HEADER);
			 
		     if (listener != null) listener.onLoadFinished();
		}
	}
	
	/**
	 * Same single-card rule as the header; a second footer card is silently ignored.
	 */
	protected void addCardToFooter(@NonNull Card card) {
		final ViewGroup footerContainer = this.footerContainer;
		
		 if (footerContainer != null && footerContainer.getChildCount() == 0) {
			 addCardToColumn(footerContainer, card, COLUMN_FOOTER);
			 
		     if (listener != null) listener.onLoadFinished();
		}
	}
	
	/**
	 * COLUMN_NONE picks the shortest column after ensuring one exists. Other indices above the
	 * last column are clamped to it, and with no columns the index becomes -1, for which
	 * getChildAt returns null.
	 */
	@Nullable
	protected ViewGroup getColumnAt(int columnIndex) {
		switch (columnIndex) {							
		case COLUMN_HEADER: return headerContainer;	

		case COLUMN_FOOTER: return footerContainer;
		
		case COLUMN_NONE:
			ensureColumn();
			return findShortestColumn();
		
		default: 
			final ViewGroup columnContainer = this.columnContainer;
			return columnContainer == null ? null : (ViewGroup) columnContainer.getChildAt(
					Math.min(columnContainer.getChildCount() - 1, columnIndex));
		}
	}
	
	/**
	 * Guarantees a target column for COLUMN_NONE insertions; does nothing when columns already
	 * exist or no container is bound.
	 */
	protected void ensureColumn() {
		if (columnContainer != null && columnContainer.getChildCount() == 0) {
			// Insert at least one column
			addColumn(0);	
		}
	}
	
	/**
	 * Shows the empty view exactly when no card type is present, and marks the layout for saving.
	 */
	protected void onLayoutChanged() {		
		setEmptyViewVisible(presentCardTypes.isEmpty());
		pendingSave = true;
	}
	
	/**
	 * A null column falls back to the shortest column and the call is dropped if there is none.
	 * Header and footer accept only one card. A non-negative position inserts there; any negative
	 * value appends.
	 */
	@SuppressLint("NewApi")
	protected void addCardToColumn(@Nullable ViewGroup column, @NonNull Card card, int position) {
		if (column == null) {
			column = findShortestColumn();
			if (column == null) return;
		}

		if ((column == headerContainer || column == footerContainer) && column.getChildCount() > 0) 
			return;
		
		if (position >= 0) column.addView(card, position);
		else column.addView(card);
		
		// Recorded before weights are computed so getConfigurations already contains the new card.
		configurations.put(card.getType(), card.getConfiguration());
		
		// Update layout if appropriate
		if (!updateSuspended) updateWeights();
		
		// Report availability if appropriate
 		if (presentCardTypes.add(card.getType()))
 			onLayoutChanged();
		
 		card.updateLayout();
 		
	    if (listener != null) listener.onCardAdded(card);
	}
	
	/**
	 * Mirror of addCardToColumn: detaches the view, forgets its configuration and presence, then
	 * notifies listeners.
	 */
	protected void removeCardFromColumn(@NonNull ViewGroup column, @NonNull Card card) {		
		column.removeView(card);
		
		configurations.remove(card.getType());
		
		// Removing the info card also stores that it should no longer be shown.
		if (card.getType() == CardType2.CARD_INFO) 
			Settings.getInstance2(context).setShowCardInfoCard(false);
		
		// Update layout if appropriate
		if (!updateSuspended) updateWeights();
		
		// Report availability if appropriate
 		if (presentCardTypes.remove(card.getType()))
 			onLayoutChanged();
		
 		if (listener != null) {
 			listener.onCardRemoved(card);
 			listener.onLoadFinished();
 		}
	}
		
	/**
	 * Appends columnCount new columns after the existing ones; a failed inflation is skipped
	 * without retry, so fewer columns may be added.
	 */
	protected void addColumns(int columnCount) {
	    final LayoutInflater inflater = LayoutInflater.from(context);		    	
		final ViewGroup cols = columnContainer;		
		
		if (cols != null) {
			int index = cols.getChildCount(),
				end = index + columnCount;
			
			while (index < end) {
				ViewGroup column = createColumn(inflater, cols);
				if (column != null) cols.addView(column);
				
				++index;
			}
		}
	}

	/**
	 * Removes the last columnCount columns and moves their cards into the column just before the
	 * first removed one. Through resizeColumns at least one column remains, so the target always
	 * survives. Example: 4 columns, remove 2: firstIndex 2, target column 1, columns 3 then 2 are
	 * emptied into it.
	 */
	@SuppressLint("NewApi")
	protected void removeColumns(int columnCount) {
		final ViewGroup cols = columnContainer;
		
		if (cols != null) {
			final int numColumns = cols.getChildCount(),
				firstIndex = numColumns - columnCount;
			
			if (numColumns == 0) return;
						
			// Remember the target column
			ViewGroup target = (ViewGroup) cols.getChildAt(Math.max(0, firstIndex - 1));
			
			Collection<Card> cards = new ArrayList<>(20);
			
			int index = numColumns - 1;
			
			// Columns are visited from the right and cards from the bottom, so cards are appended
			// to the target in reverse of their former order.
			while (index >= firstIndex) {
				ViewGroup column = (ViewGroup) cols.getChildAt(index);				
			
				if (column != null) {					
					// Remember contained cards
					int cardIndex = column.getChildCount() - 1;
					while (cardIndex >= 0) {
						cards.add((Card) column.getChildAt(cardIndex));
						
						--cardIndex;
					}
			
					// The removed column keeps its children, so each card's parent below is still
					// that detached column.
					cols.removeView(column);
				}
				
				--index;
			}
			
			if (target != null) {
				// Add cards to target column
				final int index2 = target.getChildCount();
				
				int newIndex = index2;
				for (Card card : cards) {
					// Hack required to ensure proper card move
					final ViewGroup parent = (ViewGroup) card.getParent();
					
					if (parent != null) {
						parent.removeView(card);
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							// Ends any disappearing animation started by the removal so the card
							// can be attached to the target right away.
							parent.endViewTransition(card);
						}
						
						target.addView(card);
						
						// Notify callback
						onCardMoved(card, parent, 0, target, newIndex);
						++newIndex;
					}
				}
			}
			
			// Need to refresh the card layouts after they moved to their new parent
			new Handler().postDelayed(new CardsRefreshRunnable(this, cards), 400L);
		}
	}
	
    @Nullable
	protected static ViewGroup inflateColumn(@NonNull LayoutInflater inflater, ViewGroup parent) {
		return (ViewGroup) inflater.inflate(R.layout.dynamic_column, parent, false);
	}
	
	/**
	 * Out-of-range positions are ignored; cards inside the removed column are removed with it and
	 * are not moved elsewhere.
	 */
	protected void removeColumn(int atPosition) {
		final ViewGroup columnContainer = this.columnContainer;
		
		if (columnContainer != null) {
			final int oldCount = columnContainer.getChildCount();
			
			if (atPosition < 0 || atPosition >= oldCount) return;
			
			columnContainer.removeViewAt(atPosition);
			onColumnsChanged(oldCount, oldCount - 1, atPosition, atPosition);
		}
	}
	
	@Nullable public ViewGroup getHeaderContainer() {
		return headerContainer;
	}
	
	@Nullable public ViewGroup getFooterContainer() {
		return footerContainer;
	}
	
	public boolean hasActionMode() {
		return actionMode != null;
	}
	
	/**
	 * Finishes the action mode through the host rather than refreshing it.
	 */
	public void invalidateActionMode() {
		host.finishActionMode();
	}
	
	/**
	 * Delegates to the host, which owns the activity-level action mode.
	 */
	public ActionMode startActionMode(ActionMode.Callback callback) {
		return   host.startActionMode(callback);
	}
	
	// Callback relays
	
	public void onCardSelectionChanged(@NonNull Card card, 
			boolean visibleElementsChanged, boolean colorChanged) {
		if (listener != null)
			listener.onCardVisibilityChanged(card, visibleElementsChanged, colorChanged);
	}
	
	/**
	 * Updates the cached configuration and marks it for saving even if the layout itself is
	 * unchanged.
	 */
	public void onCardConfigChanged(@NonNull Card card, @Nullable CardConfiguration oldConfig) {
		configurations.put(card.getType(), card.getConfiguration());
		
		pendingConfigSave = true;
		
		if (listener != null)
			listener.onCardConfigured(card, oldConfig);
	}
	
	/**
	 * Only notifies listeners; it does not touch weights, the empty view or the save flags.
	 */
	public void notifyLayoutChanged() {
		if (listener != null)
			listener.onCardsUpdated();
	}
	
	// Internals
	
	@Nullable
	protected ViewGroup findShortestColumn() {
		ViewGroup column = null;
		
		final ViewGroup columnContainer = this.columnContainer;
		
		if (columnContainer != null) {
			int minHeight = Integer.MAX_VALUE;
			
			final int childCount = columnContainer.getChildCount();
			
			for (int i = 0; i < childCount; ++i) {
				ViewGroup other = (ViewGroup) columnContainer.getChildAt(i);
				int height = other.getHeight();
				if (height < minHeight) {
					column = other;
					minHeight = height;
				}
			}
		}
		
		return column;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Nullable
	private ViewGroup createColumn(@NonNull LayoutInflater inflater, ViewGroup parent) {
		final ViewGroup column = inflateColumn(inflater, parent);
		
		if (column == null) return null;
		
		if (column.getLayoutParams() == null)
			column.setLayoutParams(createColumnParams());
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			LayoutTransition transition = column.getLayoutTransition();
			if (transition != null) {
				transition.enableTransitionType(LayoutTransition.CHANGING);
				transition.setStartDelay(LayoutTransition.APPEARING, 10L);
				transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 50L);
				transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 200L);
				transition.setStartDelay(LayoutTransition.CHANGING, 50L);
			}
		}
		
		return column;
	}
	
	@SuppressLint("NewApi")
	static void setColumnTransitions(ViewGroup columnView, boolean enabled) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			
			LayoutTransition transition = columnView.getLayoutTransition();
			if (transition != null) {
				
				if (enabled) {
					transition.enableTransitionType(LayoutTransition.APPEARING);
					transition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
					transition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
					transition.enableTransitionType(LayoutTransition.CHANGING);
					transition.enableTransitionType(LayoutTransition.DISAPPEARING);
				}
				else {
					transition.disableTransitionType(LayoutTransition.APPEARING);
					transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
					transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
					transition.disableTransitionType(LayoutTransition.CHANGING);
					transition.disableTransitionType(LayoutTransition.DISAPPEARING);
				}
			}
		}
	}

	/**
	 * A pro-only type yields a placeholder card of type PRO_FLAVOR_REQUIRED that carries the
	 * requested type's data, after a toast naming the card.
	 */
	@Nullable
	protected Card createCard(@NonNull CardType2 type, @NonNull ViewGroup column) {
		final Card card;
		
		if (ProRestrictions.isCardProOnly(type)) {
			// Create a placeholder card
			String message = context.getString(R.string.toast_require_pro_flavor_cards,
					Card.getTitle(context, type));
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			
			card = new Card(column.getContext(), this, 
					column, CardType2.PRO_FLAVOR_REQUIRED, 
					Card.getCardData(context, type));
		}
		else
			card = new Card(column.getContext(), this, column, type);
		
		return card;
	}
	
	/**
	 * Automatic requests are clamped to getMaxColumns, manual ones (from a parsed layout) are not;
	 * both are raised to at least 1. The change-range arguments passed to onColumnsChanged are
	 * unused by this class.
	 */
	private void resizeColumns(int newColumnCount, boolean manual) {
		if (!manual)
			newColumnCount = Math.min(newColumnCount, getMaxColumns());		
		newColumnCount = Math.max(1, newColumnCount);
		
	    final ViewGroup columnContainer = this.columnContainer;
		if (columnContainer != null) {
			final int oldColumnCount = columnContainer.getChildCount();
			
			if (oldColumnCount != newColumnCount) {
				int changeCountStart,	changeCountEnd;	
				int difference = newColumnCount - oldColumnCount; 
				
				if (difference < 0) {
					// Remove columns
					changeCountStart = oldColumnCount - 1;
					changeCountEnd = newColumnCount;
					
					removeColumns(-difference);
				}
				else {							
					// Add columns
					changeCountStart = newColumnCount - 1;
					changeCountEnd = oldColumnCount;
					
					addColumns(difference);
				}
					
				onColumnsChanged(oldColumnCount, newColumnCount, changeCountEnd, changeCountStart);
			}
		}
	}
	
	@NonNull
	private LinearLayout.LayoutParams createColumnParams() {
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		params.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.content_box_vertical_margin);			
		
		return params;
	}
}
