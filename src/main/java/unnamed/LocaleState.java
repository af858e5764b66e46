/*
 * Holds the language code HelpRegistry last recorded; null until first set.
 */
package unnamed;

class LocaleState {
    String language;
}
