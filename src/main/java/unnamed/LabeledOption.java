package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A choice offered in a spinner, which knows its own label.
 */
public interface LabeledOption {

    @NonNull
    String getLabel(@NonNull Context context);

}
