package unnamed;

import android.net.Uri;

import com.bralatia.diabetescoach.DiaryProvider;

/**
 * This class holds a set of constants used in the differentiation between postprandial bloodsugar measurements
 * and others
 */
public final class PostprandialContract
{
    // pairs each entry with one 75 to 165 minutes later, with no carbohydrates entered in between
    public final static String postprandialJoin = "diary AS a" + DiaryProvider.decodedString + "diary AS b ON " +
            "(b.time>a.time+4500000 AND b.time<a.time+9900000 AND NOT EXISTS(SELECT _id FROM diary AS c WHERE (" +
            "IFNULL(c.carbohydrates_high_gi,0)+IFNULL(c.carbohydrates_medium_gi,0)+IFNULL(c.carbohydrates_low_gi,0))>0 " +
            "AND c._id != a._id AND c._id != b._id AND c.time>a.time AND c.time<b.time))";

    // column names
    public final static String[] projection =
            {
                    "a.time",                               // 0
                    "a.bloodsugar",                         // 1
                    "(IFNULL(a.carbohydrates_high_gi,0)" +
                            "+IFNULL(a.carbohydrates_medium_gi,0)" +
                            "+IFNULL(a.carbohydrates_low_gi,0)) AS carbohydrates",
                                                            // 2
                    "a.bolus",                              // 3
                    "a.correction",                         // 4
                    "b.time",                               // 5
                    "b.bloodsugar",                         // 6
            };

    // URIs exported by the provider
    public final static Uri contentUri = Uri.parse("content://com.example.diabetescoach.free.diary_provider/postprandial");
}
