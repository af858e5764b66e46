package unnamed;

/**
 * Marks the fragments of the food pages whose title, subtitle and icon
 * describe the foods shown (and so follow the filter the user set).
 */
public interface OnFilterChangedListener
{
}
