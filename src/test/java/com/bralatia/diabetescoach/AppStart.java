/*
 * Runs the app's launcher activity under Robolectric and prints the visible text of its screen.
 * main reads the application class name from the manifest and checks that it can be loaded. It
 * then runs this class's tests through JUnitCore, prints each failure's trace and exits with 0 on
 * success or 1 otherwise. The start test resolves the launcher intent to an activity name, builds
 * that activity with the intent, runs its lifecycle setup and walks the window's view tree.
 */
package com.bralatia.diabetescoach;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way a user does: the launcher intent of the manifest, resolved by the package manager,
 * starts the launcher activity (create, start, resume, visible). Prints what the screen shows.
 * Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) throws Exception {
        // Takes the android:name attribute of the first application element of the manifest; the
        // file path is resolved against the working directory.
        String application = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("application").item(0)
                .getAttributes().getNamedItem("android:name").getNodeValue();
        try {
            Class.forName(application);
        } catch (ClassNotFoundException e) {
            System.out.println("The Application " + application + " is not in the build yet (README, \"Not in the build yet\").");
            return;
        }
        // Running through JUnitCore lets the RobolectricTestRunner named in the annotation set up
        // the Android environment, which a direct call of start would not have.
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // setPackage limits the resolution to this app's own launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        String name = info.activityInfo.name;
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher activity " + name + " is not in the build yet (README, \"Not in the build yet\").");
            return;
        }
        launcher.setClassName(app, name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launcher);
        // The activity is taken before setup, so its title and views can still be printed when
        // setup throws part way.
        Activity activity = controller.get();
        try {
            controller.setup();
        } catch (RuntimeException e) {
            // The diary database has no tables here (DbOpenHelper's hidden SQL is not decoded): say where the start stopped
            Throwable cause = e;
            // Follows the cause chain to its end, so the printed exception is the innermost one
            // and not a wrapper around it.
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("The start stopped at: " + cause);
        }
        System.out.println("Started: " + name);
        System.out.println("Title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
