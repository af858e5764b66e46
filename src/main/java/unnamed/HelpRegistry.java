/*
 * Builds and caches the in-app help tree, and turns help subject ids into screens to open. On
 * first access, loadItems reads resource arrays, parsed tips and card data, and wraps them as
 * leaves under six top-level categories. register puts the top-level nodes in items and every
 * node, at any depth, in itemsById. Both getters reload through checkLocale when the device
 * language changes, and createSubjectIntent looks ids up to choose a list or detail screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Html;

import com.bralatia.diabetescoach.activities.HelpSubjectDetailActivity;
import com.bralatia.diabetescoach.activities.HelpSubjectListActivity;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HelpRegistry {
    /**
     * Top-level categories in load order; the final list object is refilled in place and never
     * replaced.
     */
    @NonNull
    private static final List<HelpItem> items = new ArrayList<>();

    /**
     * Every registered node by id, at any depth; a later node with the same id overwrites the
     * earlier entry.
     */
    @NonNull
    private static final Map<String, HelpItem> itemsById = new HashMap<>();

    /**
     * Language the caches are taken to match, or null until checkLocale first records one.
     */
    private static final LocaleState localeState = new LocaleState();

    /**
     * Matches a single whitespace, ASCII punctuation or digit character, which truncate treats as
     * a break point.
     */
    public static final Pattern specialCharsPattern = Pattern.compile("([\\s \"#$%&'\\(\\)\\*\\+,\\-\\.\\\\/:;<=>\\?@\\[\\]\\^_`\\{\\|\\}~0-9])");

    public static void clear() {
        items.clear();
        itemsById.clear();
    }

    /**
     * Runs only when the caches are already filled. The first call records the current language
     * without reloading. Each later call with a different language clears, records and reloads.
     */
    private static void checkLocale(@NonNull Context context) {
        String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();
        if (localeState.language == null) {
            localeState.language = currentLanguage;
        } else if (!localeState.language.equals(currentLanguage)) {
            clear();
            localeState.language = currentLanguage;
            loadItems(context);
        }
    }

    @NonNull
    public static List<HelpItem> getItems(@NonNull Context context) {
        // The list is refilled in place, so the reference returned after a reload holds the new
        // items; an empty cache loads without a locale check.
        List<HelpItem> list = items;
        if (list.isEmpty())
            loadItems(context);
        else
            checkLocale(context);
        return list;
    }

    @NonNull
    public static Map<String, HelpItem> getItemsById(@NonNull Context context) {
        Map<String, HelpItem> map = itemsById;
        if (map.isEmpty())
            loadItems(context);
        else
            checkLocale(context);
        return map;
    }

    public static boolean isCategory(@NonNull Context context, @NonNull String id) {
        // May trigger loading; an unknown id looks up null, which is not a HelpCategory, so the
        // result is false.
        return getItemsById(context).get(id) instanceof HelpCategory;
    }

    @NonNull
    public static Intent createSubjectIntent(@NonNull Context context, @NonNull String subjectId) {
        // Link keys may come as anchors; one leading hash is dropped, so "#howtos" becomes
        // "howtos".
        if (subjectId.startsWith("#"))
            subjectId = subjectId.substring(1);
        // "howtos" is a category and opens the list screen with extra item_list_id; "tip_0" or an
        // unknown id opens the detail screen with extra item_id.
        if (isCategory(context, subjectId))
            return new Intent(context, HelpSubjectListActivity.class)
                    .putExtra("item_list_id", subjectId);
        else
            return new Intent(context, HelpSubjectDetailActivity.class)
                    .putExtra("item_id", subjectId);
    }

    public static void openSubject(@NonNull Context context, @NonNull String subjectId) {
        context.startActivity(createSubjectIntent(context, subjectId));
    }

    public static HelpLinkListener createNavigator(@NonNull Context context) {
        return new ContextHelpNavigator(context);
    }

    /**
     * Adds to the caches without clearing them first. Each section reads parallel arrays indexed
     * together and sized by its keys array, so a shorter titles, icons or texts array throws
     * ArrayIndexOutOfBoundsException. Section prefixes such as "howto_" keep equal keys distinct
     * in itemsById.
     */
    private static void loadItems(@NonNull Context context) {
        Resources res = context.getResources();
        // One image getter serves both inline HTML images and item icons; it is built with the
        // tip_image_getter_text_size dimension in pixels.
        IconImageGetter ig = new IconImageGetter(context, res.getDimensionPixelSize(R.dimen.tip_image_getter_text_size));

        // HOWTOS

        {
            String[] keys = res.getStringArray(R.array.help_howto_keys);
            String[] titles = res.getStringArray(R.array.help_howto_titles);
            String[] icons = res.getStringArray(R.array.help_howto_icons);
            String[] texts = res.getStringArray(R.array.help_howto_texts);
            int len = keys.length;

            List<HelpItem> children = new ArrayList<>(len);
            for (int i = 0; i < len; ++i) {
                children.add(new HelpItem("howto_" + keys[i], titles[i], titles[i], Html.fromHtml(texts[i], ig, null), ig.getDrawable(icons[i])));
            }

            register(new HelpCategory("howtos", children, res.getString(R.string.help_category_howtos), ig.getDrawable("help")));
        }

        // FEATURES

        List<HelpItem> childrenPro;
        {
            String[] keys = res.getStringArray(R.array.help_feature_keys);
            String[] titles = res.getStringArray(R.array.help_feature_titles);
            String[] icons = res.getStringArray(R.array.help_feature_icons);
            String[] texts = res.getStringArray(R.array.help_feature_texts);
            int len = keys.length;

            String[] pro_keys = res.getStringArray(R.array.pro_feature_keys);
            int pro_len = pro_keys.length;
            List<HelpItem> children = new ArrayList<>(len + pro_len);
            for (int i = 0; i < len; ++i) {
                children.add(new HelpItem("feature_" + keys[i], titles[i], titles[i], Html.fromHtml(texts[i], ig, null), ig.getDrawable(icons[i])));
            }

            String[] pro_textsx = context.getResources().getStringArray(R.array.pro_features);
            // childrenPro holds the same objects as the features category. It becomes the
            // pro_features category at the end, whose constructor makes that category their
            // parent.
            childrenPro = new ArrayList<>(pro_len);
            for (int i = 0; i < pro_len; ++i) {
                // Pro entries are parsed as tips whose titles may hold HTML, so the plain title
                // has its tags stripped and the summary repeats the title as an h5 heading.
                TipItem item = TipsDialogFragment.parseTip(pro_textsx[i]);
                Drawable icon = ig.getDrawable(item.iconName);
                // Icons from parsed tips get square bounds of icon_size pixels; the other sections
                // use getter drawables as returned.
                int iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_size);
                icon.setBounds(0, 0, iconSize, iconSize);
                HelpItem pro_help_item = new HelpItem("pro_feature_" + pro_keys[i], stripHtml(item.title), Html.fromHtml(item.title, ig, null), Html.fromHtml("<h5>" + item.title + "</h5>" + item.text, ig, null), icon);
                children.add(pro_help_item);
                childrenPro.add(pro_help_item);
            }

            register(new HelpCategory("features", children, res.getString(R.string.help_category_features), ig.getDrawable("star")));
        }

        // SCREENS

        {
            String[] keys = res.getStringArray(R.array.help_screen_keys);
            String[] titles = res.getStringArray(R.array.help_screen_titles);
            String[] icons = res.getStringArray(R.array.help_screen_icons);
            String[] texts = res.getStringArray(R.array.help_screen_texts);
            int len = keys.length;

            List<HelpItem> children = new ArrayList<>(len);
            for (int i = 0; i < len; ++i) {
                children.add(new HelpItem("screen_" + keys[i], titles[i], titles[i], Html.fromHtml(texts[i], ig, null), ig.getDrawable(icons[i])));
            }

            register(new HelpCategory("screens", children, res.getString(R.string.help_category_screens), ig.getDrawable("list")));
        }

        // CARDS

        {
            List<HelpItem> children = new ArrayList<>(4);
            // Maps screen keys to screen titles, so the "stock" title fills
            // help_category_cards_in_screen; a missing key yields null.
            HashMap<String, String> screenMap = zipToMap(res.getStringArray(R.array.help_screen_keys), res.getStringArray(R.array.help_screen_titles));

            // These four categories nest under "cards"; registerChildren still reaches their card
            // leaves, so the card ids resolve even though only "cards" is top-level.
            children.add(new HelpCategory("cards_overview", createCardItems(context, Card.coachToFavoriteTypes), res.getString(R.string.help_category_cards_in_screen, screenMap.get("overview")), ig.getDrawable("app")));
            children.add(new HelpCategory("cards_statistics", createCardItems(context, Card.statisticsTypes), res.getString(R.string.help_category_cards_in_screen, screenMap.get("statistics")), ig.getDrawable("statistics")));
            children.add(new HelpCategory("cards_stock", createCardItems(context, Card.stockTypes), res.getString(R.string.help_category_cards_in_screen, screenMap.get("stock")), ig.getDrawable("stock")));
            children.add(new HelpCategory("cards_consumption", createCardItems(context, Card.consumptionTypes), res.getString(R.string.help_category_cards_in_screen, screenMap.get("consumption")), ig.getDrawable("stock")));

            register(new HelpCategory("cards", children, res.getString(R.string.help_category_cards), ig.getDrawable("card")));
        }

        // TIPS
        {

            // Tip ids come from list position (the third tip is "tip_2"), so they shift if the
            // merged order changes.
            List<String> tips = TipsDialogFragment.getMergedTips(context);
            int len = tips.size();
            List<HelpItem> children = new ArrayList<>(len);
            for (int i = 0; i < len; ++i) {
                TipItem item = TipsDialogFragment.parseTip(tips.get(i));
                Drawable icon = ig.getDrawable(item.iconName);
                int iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_size);
                icon.setBounds(0, 0, iconSize, iconSize);
                // The plain title is the title_tip_x text for i+1, a colon, then the tag-free
                // title in quotes, cut by truncate after 30 characters.
                children.add(new HelpItem("tip_" + i,
                        res.getString(R.string.title_tip_x, i + 1) + ": \"" + truncate(stripHtml(item.title), 30) + "\"",
                        Html.fromHtml(item.title, ig, null),
                        Html.fromHtml("<h5>" + item.title + "</h5>" + item.text, ig, null),
                        icon));
            }

            register(new HelpCategory("tips", children, res.getString(R.string.title_tips), ig.getDrawable("info")));


        }

        // PRO FEATURES

        register(new HelpCategory("pro_features", childrenPro, res.getString(R.string.title_pro_features), ig.getDrawable("pro")));

    }

    @NonNull
    private static HashMap<String, String> zipToMap(@NonNull String[] keys, @NonNull String[] values) {
        int len = keys.length;
        HashMap<String, String> map = new HashMap<>(len);
        for (int i = 0; i < len; ++i) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /**
     * Builds leaves without icons in EnumSet order, which is enum declaration order, with each
     * title and help text taken from that type's card data.
     */
    private static List<HelpItem> createCardItems(@NonNull Context context, @NonNull EnumSet<CardType2> toach_cards) {
        List<HelpItem> children = new ArrayList<>(toach_cards.size());
        for (CardType2 type : toach_cards) {
            CardType cardType = Card.getCardData(context, type);
            children.add(new HelpItem("card_" + type.key, cardType.getTitle(), cardType.getHelpMessage2(context)));
        }
        return children;
    }

    /**
     * Deletes anything between angle brackets, so "<b>Log</b> meals" gives "Log meals".
     */
    private static String stripHtml(@NonNull String s) {
        return s.replaceAll("<[^>]+>", "");
    }

    /**
     * Strings up to maxLen long come back unchanged. Longer ones are cut at the first break
     * character at or after maxLen, or at maxLen if none, and get an ellipsis. With maxLen 30 and
     * a space at index 33, the result is 33 characters plus the ellipsis.
     */
    private static String truncate(@NonNull String s, int maxLen) {
        if (s.length() > maxLen) {
            Matcher m = specialCharsPattern.matcher(s);
            int pos = -1;
            if (m.find(maxLen))
                pos = m.start(0);
            s = (pos > 0 ? s.substring(0, pos) : s.substring(0, maxLen)) + '\u2026';
        }
        return s;
    }

    /**
     * Only top-level nodes enter items; the node and all its descendants enter itemsById.
     */
    private static void register(@NonNull HelpItem item) {
        items.add(item);
        itemsById.put(item.id, item);
        registerChildren(item);
    }

    private static void registerChildren(@NonNull HelpItem item) {
        if (item instanceof HelpCategory)
            for (HelpItem child : ((HelpCategory) item).children) {
                itemsById.put(child.id, child);
                registerChildren(child);
            }
    }
}
