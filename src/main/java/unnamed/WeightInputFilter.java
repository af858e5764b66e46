/*
 * Restricts and auto-completes what can be typed into an Android text field that holds a weight
 * with units, and also parses and formats such text through PoundWeight. The constructor reads the
 * default locale's decimal and grouping separators and the allowed units' localized labels, and
 * builds lookup maps and regular expressions from them. For each typed character, filter builds
 * the text before and after it and asks allowedCharResult for a bit set of actions. That method
 * hands off to resultForSingleChar at the end of the text or to resultForCharWithSuffix in the
 * middle, and both rely on unit prefix matching. filter then deletes the character, inserts spaces
 * or splices in completed unit text, and the mutable allowedOptions set steers every step.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.bralatia.base.units.PoundWeight;
import com.bralatia.base.units.WeightUnit;

import java.text.DecimalFormatSymbols;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android calls filter for every edit, and the public parse and format helpers reuse the same unit
 * maps outside of editing.
 */
public class WeightInputFilter
        implements InputFilter {

    private final Context context;
    private final UnitSystem unitSystem;
    private final WeightUnit defaultUnit;
    private final EnumSet<WeightUnit> allowedUnits;
    /**
     * Not final, unlike the other fields: the constructor, setOptions and clearOptions all mutate
     * it, and most matching methods read it on every call.
     */
    private EnumSet<ParseOption> allowedOptions;
    /**
     * Both separators are taken once, from the default locale at construction time, and every
     * pattern below is built from them.
     */
    private final char decimalSeparator;
    private final char groupingSeparator;
    /**
     * Matches a trailing run of ASCII letters or a number, with at most one whitespace or digit
     * allowed before it and one whitespace, dot or digit after it. Group 1 is the run that
     * allowedCharResult checks.
     */
    private final Pattern numberWithUnitEndPattern;
    /**
     * Same run as numberWithUnitEndPattern, but anchored at the start, and used on the text after
     * the cursor.
     */
    private final Pattern numberStartPattern;
    /**
     * Trailing run followed by at most one dot. filter uses it to find the text that a unit
     * completion extends.
     */
    private final Pattern numberEndPattern;
    private final Pattern decimalSeparatorPattern;
    @Nullable
    private final HashMap<String, WeightUnit> abbreviationToUnit;
    @Nullable
    private final HashMap<String, WeightUnit> nameToUnit;
    /**
     * Matches any allowed abbreviation as a whole word at the very end of the text, and group 1 is
     * the abbreviation. namePattern does the same for full names.
     */
    private final Pattern abbreviationPattern;
    private final Pattern namePattern;


    public WeightInputFilter(Context context, UnitSystem unitSystem, WeightUnit defaultUnit, EnumSet<WeightUnit> allowedUnits) {
        allowedOptions = EnumSet.noneOf(ParseOption.class);

        this.context = context;
        this.unitSystem = unitSystem;
        this.defaultUnit = defaultUnit;
        this.allowedUnits = allowedUnits;
        // For example, in a locale with ',' as decimal separator and '.' for grouping, the '.'
        // ends up in the grouping position and has to be escaped.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        decimalSeparator = symbols.getDecimalSeparator();
        groupingSeparator = symbols.getGroupingSeparator();
        // Escaping keeps a '.' separator from matching any character in the built expressions.
        String decimalDot = escapeChar(decimalSeparator);
        String anyDecimalParts = "[0-9" + escapeChar(groupingSeparator) + "]*";
        // Despite its name, this is the number expression: digits or grouping marks, then
        // optionally a decimal separator followed by more of them. In a '.'-decimal locale it
        // matches all of "1,234.5".
        String separator = "[0-9" + escapeChar(groupingSeparator) + "]+(?:(?:" + decimalDot + ")" + anyDecimalParts + ")?";

        String unitPart = "([a-z]+|" + separator + ")";
        // CASE_INSENSITIVE lets [a-z]+ also cover upper-case letters, and the labels in the two
        // unit patterns match in any case.
        numberWithUnitEndPattern = Pattern.compile("(?:\\s|\\d)?" + unitPart + "(?:\\s|\\.|\\d)?$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        numberStartPattern = Pattern.compile("^(?:\\s|\\d)?" + unitPart + "(?:\\s|\\.|\\d)?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        numberEndPattern = Pattern.compile("(?:\\s|\\d)?" + unitPart + "(?:\\.)?$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        decimalSeparatorPattern = Pattern.compile("(?:" + decimalDot + ")");
        StringBuilder abbrevPattern = new StringBuilder(20);
        StringBuilder localizedPattern = new StringBuilder(128);
        abbrevPattern.append("\\b").append('(');
        localizedPattern.append("\\b").append('(');
        abbreviationToUnit = new HashMap<>(allowedUnits.size());
        nameToUnit = new HashMap<>(allowedUnits.size());
        Locale locale = Locale.getDefault();
        boolean first = true;
        // Fills both maps and joins every label into the two alternations. The first flag keeps a
        // '|' from being put before the first entry.
        for (WeightUnit weightUnit : allowedUnits) {
            // Lowercased with the default locale so the keys compare equal to the prefixes that
            // matchesUnitPrefix and collectUnitPrefixMatches lowercase the same way.
            String abbreviation = weightUnit.getLabel(context).toLowerCase(locale);
            String name = weightUnit.getLabelForForms(context, null).toLowerCase(locale);
            abbreviationToUnit.put(abbreviation, weightUnit);
            nameToUnit.put(name, weightUnit);
            if (first) {
                first = false;
            } else {
                abbrevPattern.append('|');
                localizedPattern.append('|');
            }
            abbrevPattern.append(abbreviation);
            localizedPattern.append(name);
        }
        // The closing word boundary plus '$' means a label only counts when it ends the text.
        abbrevPattern.append(')').append("\\b").append('$');
        localizedPattern.append(')').append("\\b").append('$');
        abbreviationPattern = Pattern.compile(abbrevPattern.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        namePattern = Pattern.compile(localizedPattern.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        // The user setting is read once here. A later clearOptions or setOptions(..., false) can
        // drop NO_ABBREVIATION_DOTS again.
        if (Settings2.getInstance(context).isNoAbbreviationDots()) {
            allowedOptions.add(ParseOption.NO_ABBREVIATION_DOTS);
        }
    }


    public WeightInputFilter(Context context, UnitSystem unitSystem) {
        this(context, unitSystem, unitSystem.getBaseWeightUnit(), unitSystem.getWeightUnitSet());
    }


    /**
     * Adds every given option when value is true and removes them all when it is false. Options
     * not named stay as they are.
     */
    public void setOptions(EnumSet<ParseOption> options, boolean value) {
        if (value) {
            allowedOptions.addAll(options);
        } else {
            allowedOptions.removeAll(options);
        }
    }


    public void clearOptions() {
        allowedOptions.clear();
    }


    /**
     * Only these seven characters are treated as special. escapeChar returns any other separator
     * as it is, which is enough inside the character classes built around it.
     */
    private static boolean isRegexSpecialChar(char c) {
        return (('.' == c) ||
                ('|' == c) ||
                ('?' == c) ||
                ('(' == c) ||
                (')' == c) ||
                ('^' == c) ||
                ('$' == c));
    }


    private static String escapeChar(char c) {
        if (isRegexSpecialChar(c)) {
            return '\\' + String.valueOf(c);
        } else {
            return String.valueOf(c);
        }
    }


    /**
     * True when the text, with a trailing dot stripped, is a prefix of some allowed abbreviation,
     * or else of some allowed name. When weightUnit is set, entries for that unit and for units
     * UnitChain.isRelated links to it do not count. Empty text gives false. Text "." strips to "",
     * which every key starts with, so it is true whenever any entry qualifies.
     */
    private boolean matchesUnitPrefix(String text, @Nullable WeightUnit weightUnit) {
        boolean prefixExists;
        if (TextUtils.isEmpty(text)) {
            prefixExists = false;
        } else {
            // if a dot is at the end, remove it so the prefix matches
            String prefix;
            // Strips the dot so that a typed "kg." still counts as a prefix of the key "kg".
            if (text.endsWith(".")) {
                prefix = text.substring(0, text.length() - 1);
            } else {
                prefix = text;
            }
            prefix = prefix.toLowerCase(Locale.getDefault());

            HashMap<String, WeightUnit> map = abbreviationToUnit;
            if ((null != map) && (!allowedOptions.contains(ParseOption.NO_UNIT_ABBREVIATIONS))) {
                if (null == weightUnit) {
                    prefixExists = false;
                    for (Map.Entry<String, WeightUnit> entry : map.entrySet()) {
                        if (entry.getKey().startsWith(prefix)) {
                            prefixExists = true;
                            break;
                        }
                    }
                } else {
                    prefixExists = false;
                    for (Map.Entry<String, WeightUnit> entry : map.entrySet()) {
                        // A unit already entered before the current run excludes itself and its
                        // related units, so the same family is not proposed twice.
                        if ((entry.getValue() != weightUnit) && (!UnitChain.isRelated(weightUnit, entry.getValue())) && entry.getKey().startsWith(prefix)) {
                            prefixExists = true;
                            break;
                        }
                    }
                }
            } else {
                prefixExists = false;
            }

            map = nameToUnit;
            // Names are only searched when no abbreviation matched, and NO_UNIT_NAMES skips them.
            if ((!prefixExists) && (null != map) && (!allowedOptions.contains(ParseOption.NO_UNIT_NAMES))) {
                if (null == weightUnit) {
                    for (Map.Entry<String, WeightUnit> entry : map.entrySet()) {
                        if (entry.getKey().startsWith(prefix)) {
                            prefixExists = true;
                            break;
                        }
                    }
                } else {
                    for (Map.Entry<String, WeightUnit> entry : map.entrySet()) {
                        if ((entry.getValue() != weightUnit) && (!UnitChain.isRelated(weightUnit, entry.getValue())) && entry.getKey().startsWith(prefix)) {
                            prefixExists = true;
                            break;
                        }
                    }
                }
            }
        }
        return prefixExists;
    }


    /**
     * Uses both full maps whatever allowedOptions holds.
     */
    @Nullable
    private WeightUnit parseUnit(@Nullable String text) {
        return UnitChain.findUnit(text, abbreviationToUnit, nameToUnit);
    }


    /**
     * True only when the text ends with a whole-word allowed abbreviation. It ignores
     * NO_UNIT_ABBREVIATIONS.
     */
    private boolean containsUnitAbbreviation(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        } else {
            return abbreviationPattern.matcher(text).find();
        }
    }


    /**
     * Returns every unit whose abbreviation or name starts with the text, with a trailing dot
     * stripped, or null for empty text. A unit reached a second time through a name is also put in
     * localizedSetOut. Callers read a non-empty localizedSetOut as a sign not to auto-complete.
     */
    @Nullable
    private EnumSet<WeightUnit> collectUnitPrefixMatches(String text, @Nullable WeightUnit targetUnit,
                                                         @Nullable EnumSet<WeightUnit> localizedSetOut) {
        EnumSet<WeightUnit> result;
        if (TextUtils.isEmpty(text)) {
            result = null;
        } else {
            // if a dot is at the end, remove it so the prefix matches
            String prefix;
            if (text.endsWith(".")) {
                prefix = text.substring(0, text.length() - 1);
            } else {
                prefix = text;
            }
            prefix = prefix.toLowerCase(Locale.getDefault());

            result = EnumSet.noneOf(WeightUnit.class);
            HashMap<String, WeightUnit> map = abbreviationToUnit;
            if ((null != map) && (!allowedOptions.contains(ParseOption.NO_UNIT_ABBREVIATIONS))) {
                for (Map.Entry<String, WeightUnit> entry : map.entrySet()) {
                    if (entry.getKey().startsWith(prefix)) {
                        result.add(entry.getValue());
                    }
                }
            }
            map = nameToUnit;
            if ((null != map) && (!allowedOptions.contains(ParseOption.NO_UNIT_NAMES))) {
                boolean localized;
                for (Map.Entry<String, WeightUnit> entry : map.entrySet()) {
                    if (entry.getKey().startsWith(prefix)) {
                        WeightUnit mass = entry.getValue();
                        // add returns false when the unit is already in the result, whether from
                        // its abbreviation or from an earlier name entry for the same unit.
                        localized = !result.add(mass);
                        if ((null != localizedSetOut) && localized) {
                            localizedSetOut.add(mass);
                        }
                    }
                }
            }

            // Units related to the one already entered are removed after collection.
            // localizedSetOut is not filtered, so it can still list a removed unit.
            if (null != targetUnit) {
                result.removeAll(UnitChain.relatedUnits(targetUnit));
            }
        }
        return result;
    }


    /**
     * Returns null when abbreviations are switched off. nameMap does the same for names, and the
     * UnitChain and PoundWeight calls get these nulls instead of the fields.
     */
    @Nullable
    private HashMap<String, WeightUnit> abbreviationMap() {
        if (allowedOptions.contains(ParseOption.NO_UNIT_ABBREVIATIONS)) {
            return null;
        } else {
            return abbreviationToUnit;
        }
    }


    @Nullable
    private HashMap<String, WeightUnit> nameMap() {
        if (allowedOptions.contains(ParseOption.NO_UNIT_NAMES)) {
            return null;
        } else {
            return nameToUnit;
        }
    }


    @Nullable
    private String findUnitText(@Nullable String text) {
        // Asks UnitChain for the full unit label that the typed text begins, honouring the current
        // options. filter inserts the part of it not yet typed.
        return UnitChain.completeUnitText(text, abbreviationMap(), nameMap());
    }


    @Nullable
    private WeightUnit findUnitInSuffix(String text) {
        return findUnitInPrefix(text, text.length());
    }


    /**
     * Looks only at text[0, textLength) and returns the unit whose label ends it, trying
     * abbreviations before names. textLength must lie between 0 and the text length, otherwise
     * substring throws.
     */
    @Nullable
    private WeightUnit findUnitInPrefix(String text, int textLength) {
        String input = text.substring(0, textLength);
        if (TextUtils.isEmpty(input)) {
            return null;
        } else {
            if (!allowedOptions.contains(ParseOption.NO_UNIT_ABBREVIATIONS)) {
                Matcher matcher = abbreviationPattern.matcher(input);
                if (matcher.find()) {
                    return parseUnit(matcher.group(1));
                }
            }
            if (!allowedOptions.contains(ParseOption.NO_UNIT_NAMES)) {
                Matcher matcher = namePattern.matcher(input);
                if (matcher.find()) {
                    return parseUnit(matcher.group(1));
                }
            }
            return null;
        }
    }


    public WeightUnit getDefaultUnit() {
        return defaultUnit;
    }


    public EnumSet<WeightUnit> getAllowedUnits() {
        return allowedUnits;
    }


    /**
     * ASCII only, and an empty string counts as all letters.
     */
    private static boolean isAllLetters(String text) {
        int length = text.length();
        for (int j = 0; j < length; j++) {
            if (!isLetter(text.charAt(j))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Only ASCII letters count. Any other letter, such as an accented one, falls into the final
     * else branch of both result methods and is deleted.
     */
    private static boolean isLetter(char c) {
        return (('a' <= c) && (c <= 'z')) || (('A' <= c) && (c <= 'Z'));
    }


    /**
     * The grouping separator is treated as a digit everywhere, so it may appear anywhere in a
     * number.
     */
    private boolean isDigitOrGroupingSeparator(char c) {
        return (('0' <= c) && (c <= '9')) || (groupingSeparator == c);
    }


    private boolean isDecimalSeparator(char c) {
        return decimalSeparator == c;
    }


    private boolean containsDecimalSeparator(String text) {
        return decimalSeparatorPattern.matcher(text).find();
    }


    /**
     * A '.' counts as an abbreviation dot unless NO_ABBREVIATION_DOTS is set.
     */
    private boolean isAbbreviationDot(char c) {
        if ((('.' == c) && (!allowedOptions.contains(ParseOption.NO_ABBREVIATION_DOTS)))) {
            return true;
        } else {
            return false;
        }
    }


    @Nullable
    public String format(@Nullable String input, @Nullable EnumSet<ParseOption> options) {
        // Label maps follow this filter's options. The options argument only controls parsing
        // flags and rounding to units.
        HashMap<String, WeightUnit> abbreviationMap = abbreviationMap();
        HashMap<String, WeightUnit> nameMap = nameMap();
        return formatValue(context, input, defaultUnit, unitSystem, allowedUnits, abbreviationMap, nameMap, options);
    }


    @Nullable
    public String format(@Nullable String input) {
        // Uses the unit system's common units. ALLOW_FLOATING_POINT_VALUES makes formatValue keep
        // the parsed value instead of splitting it.
        return formatWithUnits(input, unitSystem.getCommonWeightUnits(),
                EnumSet.of(ParseOption.ALLOW_FLOATING_POINT_VALUES));
    }


    @Nullable
    public String formatWithUnits(@Nullable String input, EnumSet<WeightUnit> units, @Nullable EnumSet<ParseOption> options) {
        HashMap<String, WeightUnit> abbreviationMap = abbreviationMap();
        HashMap<String, WeightUnit> nameMap = nameMap();
        return formatValue(context, input, defaultUnit, unitSystem, units, abbreviationMap, nameMap, options);
    }


    /**
     * Returns null when PoundWeight cannot parse the input. Unless ALLOW_FLOATING_POINT_VALUES is
     * given, the value is passed through withUnits(allowedUnits) before formatting, and a null
     * options set also takes that path.
     */
    @Nullable
    public static String formatValue(Context context, @Nullable String input, WeightUnit defaultUnit, UnitSystem unitSystem,
                                     EnumSet<WeightUnit> allowedUnits, @Nullable HashMap<String, WeightUnit> abbreviationMap,
                                     @Nullable HashMap<String, WeightUnit> nameMap, @Nullable EnumSet<ParseOption> options) {
        String result;
        PoundWeight value = PoundWeight.parseWithUnits(input, defaultUnit, unitSystem, allowedUnits, toWeightOptions(options), abbreviationMap, nameMap);
        if (null == value) {
            result = null;
        } else {
            if ((null == options) || (!options.contains(ParseOption.ALLOW_FLOATING_POINT_VALUES))) {
                value = (PoundWeight) value.withUnits(allowedUnits);
            }
            result = value.format(context, defaultUnit, allowedUnits);
        }
        return result;
    }


    /**
     * Translates parse options to PoundWeight format flags, and null stays null. NO_UNIT_NAMES and
     * any other option without a matching branch are left out.
     */
    @Nullable
    public static EnumSet<FormatFlag> toWeightOptions(@Nullable EnumSet<ParseOption> options) {
        EnumSet<FormatFlag> result;
        if (null == options) {
            result = null;
        } else {
            result = EnumSet.noneOf(FormatFlag.class);
            if (options.contains(ParseOption.ALLOW_FLOATING_POINT_VALUES)) {
                result.add(FormatFlag.MULTI_UNIT_FLOATING_POINT_VALUES);
            }
            if (options.contains(ParseOption.NO_UNIT_ABBREVIATIONS)) {
                result.add(FormatFlag.UNIT_NAME_INSTEAD_OF_ABBREVIATION);
            }
            if (options.contains(ParseOption.NO_ABBREVIATION_DOTS)) {
                result.add(FormatFlag.NO_ABBREVIATION_DOTS);
            }
        }
        return result;
    }


    @Nullable
    public PoundWeight parseWeight(@Nullable String text) {
        // Unlike format, this ignores allowedOptions: both full maps are passed and no flags.
        return PoundWeight.parseWithUnits(text, defaultUnit, unitSystem, allowedUnits, null, abbreviationToUnit, nameToUnit);
    }


    /**
     * Returns the action bits documented above resultForSingleChar for inserting inC between
     * previous and next. With nothing before the cursor, only a digit is kept (0) and anything
     * else is deleted (1), so input must begin with a number.
     */
    public int allowedCharResult(char inC, @Nullable CharSequence previous, @Nullable CharSequence next) {
        int result;
        boolean crap = TextUtils.isEmpty(previous);
        if (crap) {
            if (('0' <= inC) && (inC <= '9')) {
                result = 0;
            } else {
                result = 1;
            }
        } else {
            int j = previous.length();
            String prefixMatchText = previous.toString();
            String prefixMatchNumeric = "";
            // m stays -1 when the text has no trailing run.
            int m = -1;
            Matcher match = numberWithUnitEndPattern.matcher(prefixMatchText);
            if (match.find()) {
                m = match.start();
                prefixMatchNumeric = match.group(1);
            }
            // c is the character just before the cursor and addC the one before that. Both stay
            // NUL when the text is too short.
            char c = '\000';
            if (j > 0) {
                c = previous.charAt(j - 1);
            }
            char addC = '\000';
            if (j > 1) {
                addC = previous.charAt(j - 2);
            }
            // Finds the unit that ends the text before the current run, meaning the unit already
            // entered. In "1 kg 5", if kg is an allowed abbreviation, the run "5" starts at 4 and
            // findUnitInPrefix sees "1 kg", so targetUnit is that unit. With no run, the last
            // character is dropped instead.
            WeightUnit targetUnit = findUnitInPrefix(prefixMatchText, (m < 0) ? prefixMatchText.length() - 1 : m);
            // The unit whose label ends the whole text before the cursor. resultForCharWithSuffix
            // uses it to exclude related units.
            WeightUnit unitSuffix = findUnitInSuffix(prefixMatchText);
            crap = TextUtils.isEmpty(next);
            if (crap) {
                result = resultForSingleChar(prefixMatchNumeric, addC, c, inC, targetUnit, unitSuffix);
            } else {
                String postfixText = next.toString();
                String postfixNumeric = "";
                match = numberStartPattern.matcher(postfixText);
                if (match.find()) {
                    postfixNumeric = match.group(1);
                }
                // Passes the first character after the cursor as the lookahead character.
                result = resultForCharWithSuffix(prefixMatchNumeric, postfixNumeric, addC, c, inC, postfixText.charAt(0), targetUnit, unitSuffix);
            }
        }
        return result;
    }


    /*
        Result flags:
        1: delete the typed character
        2: insert a space
        4: complete the unit text
        8: replace the typed character instead of inserting before it
        16: include the typed character in the unit completion
    */
    private int resultForSingleChar(String unitSearchText, char c0, char c1, char c2,
                                    @Nullable WeightUnit targetUnit, @Nullable WeightUnit unitSuffix) {
        // The 1 preset means anything not allowed below is deleted, and after a grain amount every
        // character is deleted. Combined values: 5 = 4|1, 6 = 4|2, 20 = 16|4, 28 = 16|8|4, 30 =
        // 16|8|4|2.
        int flag = 1;
        if (targetUnit == WeightUnit.GRAIN) {
            return flag;
        }
        // A space is dropped after another space. After a dot or letter it is kept and triggers
        // completion only if the run is still a unit prefix. After anything else it is kept.
        if (' ' == c2) {
            if (c1 == ' ') {
                flag = 1;
            } else if (('.' == c1) || isLetter(c1)) {
                if (matchesUnitPrefix(unitSearchText, targetUnit)) {
                    flag = 4;
                } else {
                    flag = 1;
                }
            } else {
                flag = 0;
            }
        } else if ('.' == c2) {
            // A decimal '.' after a digit is accepted only if the current number has no decimal
            // separator yet, so "1.5" followed by '.' is deleted.
            if ((isDecimalSeparator(c2)) && (isDigitOrGroupingSeparator(c1))) {
                if (containsDecimalSeparator(unitSearchText)) {
                    flag = 1;
                } else {
                    flag = 0;
                }
            } else if (isLetter(c1)) {
                // With NO_ABBREVIATION_DOTS, 5 deletes the typed dot but still completes the unit.
                // Otherwise 4 keeps the dot and completes.
                if (allowedOptions.contains(ParseOption.NO_ABBREVIATION_DOTS)) {
                    if (matchesUnitPrefix(unitSearchText, targetUnit)) {
                        flag = 5;
                    } else {
                        flag = 1;
                    }
                } else if (matchesUnitPrefix(unitSearchText, targetUnit)) {
                    flag = 4;
                } else {
                    flag = 1;
                }
            } else {
                flag = 1;
            }
        } else if (isDecimalSeparator(c2)) {
            if (isDigitOrGroupingSeparator(c1)) {
                if (containsDecimalSeparator(unitSearchText)) {
                    flag = 1;
                } else {
                    flag = 0;
                }
            } else {
                flag = 1;
            }
        } else if (isDigitOrGroupingSeparator(c2)) {
            if (isDigitOrGroupingSeparator(c1)) {
                flag = 0;
            } else if (('.' == c1)) {
                // A digit after a dot is kept when the dot is the decimal separator following a
                // digit. After letter and dot, for example "kg.", 2 inserts a space first.
                if (isDecimalSeparator(c1) && isDigitOrGroupingSeparator(c0)) {
                    flag = 0;
                } else if (isLetter(c0)) {
                    flag = 2;
                } else {
                    flag = 1;
                }
            } else if (isDecimalSeparator(c1)) {
                if (isDigitOrGroupingSeparator(c0)) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            } else if (' ' == c1) {
                // After "digit space", a second digit is rejected, so "12 3" cannot be typed.
                // After "unit space" it starts the next amount.
                if (isDigitOrGroupingSeparator(c0)) {
                    flag = 1;
                } else {
                    flag = 0;
                }
            } else if (isLetter(c1)) {
                // A digit straight after letters gets 6 (space and completion) when the letters
                // are still a unit prefix. With 8 alone, filter sets no delete, space or
                // completion bit, so the digit is kept as typed.
                if (matchesUnitPrefix(unitSearchText, targetUnit)) {
                    flag = 6;
                } else {
                    flag = 8;
                }
            } else {
                flag = 1;
            }
        } else if (isLetter(c2)) {
            if (isLetter(c1)) {
                EnumSet<WeightUnit> localizedMatches = EnumSet.noneOf(WeightUnit.class);
                // The typed letter is appended before searching, so the candidates are units that
                // still fit the extended run.
                unitSearchText += c2;
                EnumSet<WeightUnit> inlightia = collectUnitPrefixMatches(unitSearchText, targetUnit, localizedMatches);
                if (null != inlightia) {
                    if (inlightia.isEmpty()) {
                        flag = 1;
                    } else {
                        // Completion is offered only for a single candidate not reached twice
                        // through names. Several candidates just keep the letter.
                        if (1 == inlightia.size()) {
                            if (localizedMatches.isEmpty()) {
                                flag = 20;
                            } else {
                                flag = 0;
                            }
                        } else {
                            flag = 0;
                        }
                    }
                }
            } else if (' ' == c1) {
                // A letter after "letter space" or "dot space" is deleted, so two unit words
                // cannot follow each other.
                if (('.' == c0) || isLetter(c0)) {
                    flag = 1;
                } else {
                    EnumSet<WeightUnit> localizedMatches = EnumSet.noneOf(WeightUnit.class);
                    String wtf = String.valueOf(c2);
                    EnumSet<WeightUnit> inlightia = collectUnitPrefixMatches(wtf, targetUnit, localizedMatches);
                    if (null != inlightia) {
                        if (inlightia.isEmpty()) {
                            flag = 1;
                        } else if (1 == inlightia.size()) {
                            if (localizedMatches.isEmpty()) {
                                flag = 28;
                            } else {
                                flag = 0;
                            }
                        } else {
                            flag = 0;
                        }
                    }
                }
            } else {
                // A letter right after a digit starts a unit. 30 replaces it with a spaced,
                // completed label, and 2 inserts a space before it when several units fit.
                if (isDigitOrGroupingSeparator(c1)) {
                    EnumSet<WeightUnit> localizedMatches = EnumSet.noneOf(WeightUnit.class);
                    String wtf = String.valueOf(c2);
                    EnumSet<WeightUnit> inlightia = collectUnitPrefixMatches(wtf, targetUnit, localizedMatches);
                    if (null != inlightia) {
                        if (inlightia.isEmpty()) {
                            flag = 1;
                        } else if (1 == inlightia.size()) {
                            if (localizedMatches.isEmpty()) {
                                flag = 30;
                            } else {
                                flag = 2;
                            }
                        } else {
                            flag = 2;
                        }
                    }
                } else {
                    flag = 1;
                }
            }
        } else {
            flag = 1;
        }
        return flag;
    }


    /*
        Same result flags as resultForSingleChar, but also takes the text after the cursor into account.
     */
    private int resultForCharWithSuffix(String precedingText, String followingText, char c0, char c1,
                                        char c2, char c3, @Nullable WeightUnit targetUnit, @Nullable WeightUnit unitSuffix) {
        // precedingText and followingText are the runs touching the cursor, and c3 is the first
        // character after it. No completion bits are returned here except 4 for a space.
        int flag;
        if (' ' == c2) {
            // A space next to an existing space on either side is deleted.
            if ((c1 == ' ') || (c3 == ' ')) {
                flag = 1;
            } else if (('.' == c1) || isLetter(c1)) {
                if (matchesUnitPrefix(precedingText, targetUnit)) {
                    flag = 4;
                } else {
                    flag = 1;
                }
            } else {
                flag = 0;
            }
        } else if (isAbbreviationDot(c2) && (isLetter(c1))) {
            // A dot inside text is kept only before a space, and only if completing the preceding
            // letters yields a label that ends in an abbreviation.
            if ((c3 == ' ') && containsUnitAbbreviation(findUnitText(precedingText))) {
                flag = 0;
            } else {
                flag = 1;
            }
        } else if (isDecimalSeparator(c2)) {
            if ((isDigitOrGroupingSeparator(c1)) && ((' ' == c3) || isDigitOrGroupingSeparator(c3))) {
                // Both runs are joined so the check covers the whole number. Inserting '.' between
                // "1" and "5.2" checks "15.2", which already has a separator, so it is deleted.
                precedingText = precedingText + followingText;
                if (containsDecimalSeparator(precedingText)) {
                    flag = 1;
                } else {
                    flag = 0;
                }
            } else {
                flag = 1;
            }
        } else if (isDigitOrGroupingSeparator(c2)) {
            if ((isDecimalSeparator(c1)) || (isDigitOrGroupingSeparator(c1))) {
                // A digit is kept inside or at the edge of a number, and is deleted before letters
                // or other characters.
                if ((isDecimalSeparator(c3)) || (' ' == c3) || (isDigitOrGroupingSeparator(c3))) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            } else if (' ' == c1) {
                if ((isDigitOrGroupingSeparator(c3)) || (' ' == c3)) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            } else {
                flag = 1;
            }
        } else if (isLetter(c2)) {
            if (isLetter(c3)) {
                if (isLetter(c1)) {
                    // A letter inserted among letters is kept only if the whole resulting word is
                    // still a prefix of some unit not related to unitSuffix.
                    precedingText = precedingText + c2 + followingText;
                    if (matchesUnitPrefix(precedingText, unitSuffix)) {
                        flag = 0;
                    } else {
                        flag = 1;
                    }
                } else if (' ' == c1) {
                    // Starting a word after a space needs the space to follow something other than
                    // a letter or abbreviation dot. The new letter plus the following text must
                    // then start a unit label.
                    if (isAbbreviationDot(c0) || isLetter(c0)) {
                        flag = 1;
                    } else {
                        String combinedSuffix = c2 + followingText;
                        if (matchesUnitPrefix(combinedSuffix, unitSuffix)) {
                            flag = 0;
                        } else {
                            flag = 1;
                        }
                    }
                } else {
                    flag = 1;
                }
            } else if ((isAbbreviationDot(c3)) || (' ' == c3)) {
                if (isLetter(c1)) {
                    // A letter added at the end of a word, before a dot or space, must leave the
                    // word a unit prefix.
                    precedingText = precedingText + c2;
                    if (matchesUnitPrefix(precedingText, unitSuffix)) {
                        flag = 0;
                    } else {
                        flag = 1;
                    }
                } else {
                    flag = 1;
                }
            } else {
                flag = 1;
            }
        } else {
            flag = 1;
        }
        return flag;
    }


    /**
     * Follows the InputFilter contract: returning null accepts text[start, end) unchanged, and a
     * returned sequence replaces that range. Each source character is judged against the text it
     * would have on each side.
     */
    @Override
    @Nullable
    public CharSequence filter(CharSequence text, int start, int end, Spanned destination, int insertStart,
                               int insertEnd) {
        SpannableStringBuilder builder;
        if (TextUtils.isEmpty(text)) {
            builder = null;
        } else {
            builder = null;
            int builderIndex = 0;
            for (int index = start; index < end; index++) {
                char inC = text.charAt(index);
                // Note text.subSequence starts at 0, not start, so any source text before start
                // also counts as preceding text.
                CharSequence previous = TextUtils.concat(destination.subSequence(0, insertStart), text.subSequence(0, index));
                int flags = allowedCharResult(inC, previous,
                        TextUtils.concat(text.subSequence(index + 1, text.length()),
                                destination.subSequence(insertEnd, destination.length())));
                Log.i("WeightInputFilter",
                        "filter( " + destination.toString() + " ) Current character is '" + inC + "' at " + index
                                + ", allowed value: " + flags);
                // builderIndex is where the current source character sits in builder. A kept
                // character just advances it.
                if (flags == 0) {
                    builderIndex++;
                } else {
                    if ((flags & 1) == 1) {
                        if (builder == null) {
                            // The builder is created lazily as a copy of the source range. Until
                            // it exists, builderIndex counts source characters from start.
                            builder = new SpannableStringBuilder(text, start, end);
                            builderIndex = index - start;
                        }
                        builder.delete(builderIndex, builderIndex + 1);
                    }
                    boolean addSpace = (flags & 2) == 2;
                    if ((flags & 4) == 4) {
                        // Finds the run that the completion extends. Without a run, the whole
                        // preceding text is used.
                        Matcher matcher = numberEndPattern.matcher(previous);
                        String unitText;
                        int unitEnd;
                        int typedLength;
                        if (matcher.find()) {
                            unitText = matcher.group(1);
                            unitEnd = matcher.end(1);
                            typedLength = unitText.length();
                        } else {
                            unitText = previous.toString();
                            unitEnd = unitText.length();
                            typedLength = unitText.length();
                        }
                        if ((flags & 16) == 16) {
                            unitText = unitText + inC;
                            unitEnd++;
                            typedLength++;
                        }
                        String typedText;
                        boolean spaceBefore;
                        // Case where a letter follows a number. With "12" before the cursor and
                        // 'k' typed, flag 30 gives run "2", then "2k", so unitText resets to "k".
                        // If findUnitText("k") returns "kg" and dots are allowed, the typed "k" is
                        // replaced by " kg. ", giving "12 kg. ".
                        if (!isAllLetters(unitText) && isLetter(inC)) {
                            // the unit starts with the typed character
                            unitText = String.valueOf(inC);
                            typedText = "";
                            unitEnd = 1;
                            typedLength = 0;
                            spaceBefore = addSpace;
                        } else {
                            typedText = unitText;
                            spaceBefore = false;
                        }
                        String completion = findUnitText(unitText);
                        if (!TextUtils.isEmpty(completion)
                                && (addSpace ? completion.length() > unitText.length() : completion.length() >= unitText.length())) {
                            if (builder == null) {
                                builder = new SpannableStringBuilder(text, start, end);
                                builderIndex = index - start;
                            }
                            String insertText;
                            if (TextUtils.isEmpty(typedText)) {
                                insertText = completion;
                            } else {
                                // Only the not yet typed remainder of the label is inserted.
                                insertText = completion.substring(typedLength);
                            }
                            // A dot is added after an abbreviation unless dots are off, the typed
                            // character is itself the dot, or the character at unitEnd in the
                            // preceding text is already a dot.
                            if (!allowedOptions.contains(ParseOption.NO_ABBREVIATION_DOTS) && '.' != inC
                                    && (unitEnd < 0 || unitEnd >= previous.length() || previous.charAt(unitEnd) != '.')
                                    && containsUnitAbbreviation(completion)) {
                                insertText = insertText + ".";
                            }
                            if (addSpace) {
                                if (spaceBefore) {
                                    insertText = " " + insertText + " ";
                                } else {
                                    insertText = insertText + " ";
                                }
                            }
                            // With bit 8 the typed character is replaced by the inserted text.
                            // Otherwise the text goes before it, or after it when bit 16 marks the
                            // typed character as part of the completion.
                            if ((flags & 8) == 8) {
                                builder.replace(builderIndex, builderIndex + 1, insertText);
                            } else {
                                if ((flags & 16) == 16 && builderIndex + 1 <= builder.length()) {
                                    builderIndex++;
                                }
                                builder.insert(builderIndex, insertText);
                            }
                        } else if (addSpace) {
                            if (builder == null) {
                                builder = new SpannableStringBuilder(text, start, end);
                                builderIndex = index - start;
                            }
                            builder.insert(builderIndex, " ");
                        }
                    } else if (addSpace) {
                        if (builder == null) {
                            builder = new SpannableStringBuilder(text, start, end);
                            builderIndex = index - start;
                        }
                        if ((flags & 8) == 8) {
                            builder.replace(builderIndex, builderIndex + 1, " ");
                        } else {
                            builder.insert(builderIndex, " ");
                        }
                    }
                    if (builder != null) {
                        // The end - index - 1 source characters not yet processed are still the
                        // builder's tail, so subtracting them resyncs builderIndex with the next
                        // character after any inserts or deletes.
                        builderIndex = builder.length() - (end - index - 1);
                    } else {
                        builderIndex++;
                    }
                }
            }
        }
        // Null when no character needed a change, which tells Android to keep the source
        // unchanged.
        return builder;
    }
}
