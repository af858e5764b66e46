package unnamed;

/**
 * A theme of the theme list: its preference value, texts and the attribute of its preview style.
 */
public class ThemeItem {
	public final String value;
	public final String name;
	public final String subtitle;
	public final String summary;
	public final int previewStyle;

	public ThemeItem(String value, String name, String subtitle, String summary, int previewStyle) {
		this.value = value;
		this.name = name;
		this.subtitle = subtitle;
		this.summary = summary;
		this.previewStyle = previewStyle;
	}

	@Override
	public String toString() {
		return name;
	}
}
