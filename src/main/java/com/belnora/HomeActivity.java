/*
 * Builds the app list from the launcher activities the package manager reports and copies them
 * into the database. The copy runs on first load and again whenever the stored row count differs.
 * The list shows the database rows sorted by name in a RecyclerView built in code rather than from
 * a layout. loadApps fills the field apps before any adapter exists, and both the main list and
 * the custom command dialog index into it, so a dialog position maps straight to a package.
 * Options menu ids 1 to 3 are the cases onOptionsItemSelected matches.
 */
package com.belnora;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belnora.adapter.AppListAdapter;
import com.belnora.adapter.CustomCommandAdapter;
import com.belnora.apputils.AppInfo;
import com.belnora.apputils.AppNameComparator;
import com.belnora.database.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the launchable apps, each with a checkbox that allows or blocks it for "open"; the menu
 * starts the voice command, adds a custom command and opens the about screen. Without a stored
 * user name it opens the welcome screen instead of staying.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Rows read back from the database, sorted by name; both adapters share this list, so a
     * position in either names the same app.
     */
    private ArrayList<AppInfo> apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("apprapprefs", MODE_PRIVATE);
        // Must run before the adapter is built, since the adapter is handed apps.
        loadApps(prefs);

        RecyclerView appList = new RecyclerView(this);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.setAdapter(new AppListAdapter(this, apps));
        setContentView(appList);

        // A missing key also reads as empty, so a first run goes to the welcome screen; finish
        // removes this screen so Back does not return to it.
        if (prefs.getString("username", "").isEmpty()) {
            startActivity(new Intent(this, WelcomeScreenActivity.class));
            finish();
        }
    }

    private void loadApps(SharedPreferences prefs) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchables = pm.queryIntentActivities(launcher, 0);
        // Apps are stored upper-case because "open" looks names up upper-cased; a package already
        // stored keeps its row and flag.
        if (!prefs.getBoolean("isappsloaded", false) || dbHelper.countApps() != launchables.size()) {
            // Runs when the loaded flag is unset or the stored row count differs from the launcher
            // count, for example after a new install gives three launchables against two rows.
            for (ResolveInfo info : launchables) {
                String packageName = info.activityInfo.packageName;
                // Each insert also writes the icon to a file and stores its path, and each row is
                // offered as enabled (true).
                dbHelper.insertApp(info.loadLabel(pm).toString().toUpperCase(), packageName, true,
                        saveIcon(packageName, info.loadIcon(pm)));
            }
            // apply writes the flag asynchronously; the row count check still forces a reload if
            // the number of launchables later changes.
            prefs.edit().putBoolean("isappsloaded", true).apply();
        }
        // Reading back from the database rather than from launchables brings in each row's stored
        // enabled flag.
        apps = dbHelper.getAllApps();
        Collections.sort(apps, new AppNameComparator());
    }

    /**
     * Draws the icon onto a bitmap of its own size, saves it as a PNG named after the package in
     * the app's private files directory, and returns that path.
     */
    private String saveIcon(String packageName, Drawable icon) {
        // Drawables without an intrinsic size report -1, and createBitmap rejects a width or
        // height below 1, so both are clamped to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
                Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        // Bounds must be set before draw, or the drawable paints into its empty default bounds.
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        File file = new File(getFilesDir(), packageName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed, since the exception is only printed.
        return file.getPath();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1, 2 and 3 are the cases onOptionsItemSelected switches on.
        menu.add(Menu.NONE, 1, Menu.NONE, "Voice Command");
        menu.add(Menu.NONE, 2, Menu.NONE, "Custom Command");
        menu.add(Menu.NONE, 3, Menu.NONE, "About");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                startService(new Intent(this, BelnoRaSRService.class));
                return true;
            case 2:
                showCustomCommandDialog();
                return true;
            case 3:
                startActivity(new Intent(this, AboutBelnoRaActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Ties a typed phrase to the app picked from the radio list; an empty phrase or no pick saves
     * nothing.
     */
    private void showCustomCommandDialog() {
        final EditText phraseInput = new EditText(this);
        phraseInput.setHint("Command phrase");
        // Handed the same apps list, so the adapter's selected position indexes apps directly in
        // the Save handler.
        final CustomCommandAdapter adapter = new CustomCommandAdapter(this, apps);
        RecyclerView appChoice = new RecyclerView(this);
        appChoice.setLayoutManager(new LinearLayoutManager(this));
        appChoice.setAdapter(adapter);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(phraseInput);
        content.addView(appChoice);

        new AlertDialog.Builder(this)
                .setTitle("Custom Command")
                .setView(content)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a phrase of only spaces counts as empty.
                        String phrase = phraseInput.getText().toString().trim();
                        // Dialog buttons close the dialog when clicked, so after either warning
                        // the user must reopen it to try again.
                        if (phrase.isEmpty()) {
                            Toast.makeText(HomeActivity.this, "Please enter a command phrase", Toast.LENGTH_LONG).show();
                        } else if (adapter.getSelectedPosition() == -1) {
                            Toast.makeText(HomeActivity.this, "Please pick an app for the command", Toast.LENGTH_LONG).show();
                        } else {
                            // Stores the phrase with the picked app's package name, not its label.
                            new DatabaseHelper(HomeActivity.this).insertCustomCommand(phrase,
                                    apps.get(adapter.getSelectedPosition()).getPackageName());
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
