/*
 * Parses a layout order string into per-column lists of card entries. parseViewOrder splits the
 * string on ';' into columns, marks a column that starts with '!' as excluded, runs parseColumn on
 * each column, and stores each list in the caller's SparseArray, keyed by column position. When
 * there are more visible columns than collectingPosition, the columns from collectingPosition-1
 * onward are merged into a single list. parseColumn splits on '>' and on the first '/', and skips
 * empty, unknown, disabled and already seen card types. The seen set is shared by all columns, so
 * each card type appears at most once in the whole layout.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

class ViewOrderData {

    @NonNull
    final CardType2 view;
    /**
     * Key in the SparseArray: 0 or above for a visible column, -3 for a leading excluded column,
     * -4 for any other excluded column.
     */
    final int position;
    /**
     * parseColumn always sets -2.
     */
    final int order;
    @Nullable
    final CardConfiguration options;

    ViewOrderData(@NonNull CardType2 view, int position, int order, @Nullable CardConfiguration options) {
        this.view = view;
        this.position = position;
        this.order = order;
        this.options = options;
    }

    /**
     * @return true if the column string starts with '!' (excluded views)
     */
    private static boolean isNegated(@NonNull String viewOrder) {
        // The empty check keeps charAt(0) from running on an empty string.
        return !TextUtils.isEmpty(viewOrder) && viewOrder.charAt(0) == '!';
    }

    /**
     * @return Number of columns for the layout, at most <i>collectingPosition</i>
     */
    public static int parseViewOrder(@NonNull String orderString, @Nullable Collection<CardType2> disabled,
                                     @Nullable SparseArray<List<ViewOrderData>> pendingViews, final int collectingPosition) {

        final String[] columnStrings = BaseUtils.splitString(orderString, ";");
        final int numColumns;

        // With no columns, 0 is returned and pendingViews is neither checked nor cleared.
        if (columnStrings.length == 0) {
            Log.e("ViewOrderData", "parseViewOrderColumn( \"" + orderString + "\" ) No views found in string");
            numColumns = 0;
        } else {
            final int inputColumns = columnStrings.length;

            int numberOfColumns = inputColumns;

            int positionOffset = 0;

            // Example: "!a;b;c" gives inputColumns 3, numberOfColumns 2 and offset -1, so b gets
            // position 0 and c gets position 1.
            if (isNegated(columnStrings[0])) {
                // first column is negated, so it is not counted and positions start at -1
                numberOfColumns--;
                positionOffset--;
            }

            // The index check keeps a single negated column from being subtracted twice; for
            // example, "a;b;!c" counts 2 columns.
            if ((inputColumns-1) != 0 && isNegated(columnStrings[(inputColumns-1)])) {
                // last column is also negated
                numberOfColumns--;
            }

            if (pendingViews == null) {
                throw new IllegalArgumentException("pendingViews parameter may not be null");
            }
            // Cleared so that the array holds only the result of this string.
            pendingViews.clear();

            // The first column is parsed first, so a card listed in a leading excluded column is
            // marked as added and dropped from the later columns.
            final HashSet<CardType2> addedViews = new HashSet<>();
            List<ViewOrderData> rest = null; // may not be used
            // rest exists only when there are more visible columns than collectingPosition.
            if (numberOfColumns > collectingPosition) {
                rest = new ArrayList<>(10);
            }

            for (int i = 0; i < inputColumns; i++) {

                String columnOrder = columnStrings[i];
                int columnPosition;

                if (columnOrder.charAt(0) == '!') {
                    // excluded cards

                    columnOrder = columnOrder.substring(1);
                    if (i == 0) {
                        // Negative keys keep excluded columns from colliding with visible ones,
                        // which are 0 or above.
                        columnPosition = -3;
                    } else {
                        columnPosition = -4;
                    }

                } else {
                    // normal, included columns
                    columnPosition = i + positionOffset;
                }

                final List<ViewOrderData> orderList = parseColumn(columnOrder, columnPosition, disabled, addedViews);

                // Example: with collectingPosition 2 and "a;b;c", column 0 goes to key 0, columns
                // 1 and 2 are merged under key 1, and the method returns min(2, 3) = 2.
                if (rest != null && columnPosition >= collectingPosition - 1) {
                    rest.addAll(orderList);
                } else {
                    pendingViews.put(columnPosition, orderList);
                }
            }

            if (rest != null && !rest.isEmpty()) {
                // An empty merged list is not stored.
                pendingViews.put(collectingPosition-1, rest);
            }

            // final number of columns (negated columns are not counted)
            numColumns = Math.min(collectingPosition, numberOfColumns);
        }
        return numColumns;
    }

    /**
     * @param columnString     String in the form "viewName/config>viewName/config>viewName/config"
     * @param position         Position (number of the column) for the views in this column
     * @param disabled          List of disabled views
     * @param addedViews       All previously added views (and the new ones) for precondition check if the new views are already added
     * @return List of {@link ViewOrderData}
     */
    @NonNull
    private static List<ViewOrderData> parseColumn(@NonNull String columnString, final int position, @Nullable Collection<CardType2> disabled, @NonNull Collection<CardType2> addedViews)
    {
        // Example: "x/cfg>y" yields x with CardConfiguration.fromString("cfg") and y with a null
        // configuration.
        final String[] viewStrings = BaseUtils.splitString(columnString, ">");
        final List<ViewOrderData> returnList = new ArrayList<>(viewStrings.length);

        for (String viewString : viewStrings) {
            final String options;
            final CardConfiguration configuration;
            // Only the first '/' splits, so the options text may itself contain slashes.
            final int pos = viewString.indexOf("/");
            if (pos != -1) {
                options = viewString.substring(pos + 1);

                viewString = viewString.substring(0, pos);
                configuration = CardConfiguration.fromString(options);
            } else {
                configuration = null;
            }

            // For example "/cfg" leaves an empty name; it is logged and skipped.
            if (TextUtils.isEmpty(viewString)) {

                Log.e("ViewOrderData", "parseViewOrderColumn() Empty position in column string in order string \"" + columnString + "\", ignore");

            } else {

                final CardType2 viewType = CardType2.fromKey(viewString);

                if (viewType == null) {
                    Log.e("ViewOrderData", "parseViewOrderColumn() Invalid view type \"" + viewString + "\"");
                } else if (disabled != null && disabled.contains(viewType)) {
                    Log.i("ViewOrderData", "parseViewOrderColumn() View type \"" + viewType + "\" is currently disabled");
                } else if (addedViews.contains(viewType)) {
                    Log.i("ViewOrderData", "parseViewOrderColumn() View " + viewType + " was already added");
                } else {
                    final ViewOrderData data = new ViewOrderData(viewType, position, -2, configuration);
                    returnList.add(data);
                    // Recording the type here makes the same type in any later column or position
                    // a duplicate.
                    addedViews.add(viewType);
                }

            }
        }

        return returnList;
    }
}
