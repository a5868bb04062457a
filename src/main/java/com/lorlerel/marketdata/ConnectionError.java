/*
 * This screen offers a retry after a lost connection and then asks a remote JSON status file
 * whether the app may open. A retry click shows a Snackbar if there is still no network. Otherwise
 * it shows the progress bar, disables the button and, after 500 ms, starts StatusFetchTask. The
 * task reads the first entry of the file's "data" array into the shared status field and returns
 * it. On the UI thread, "active" or a null result opens MainPage, any other value shows a Toast,
 * and the screen always finishes.
 */
package com.lorlerel.marketdata;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionError extends AppCompatActivity 
{ 
    public Button retryButton;
    /**
     * Written only by StatusFetchTask, on its background thread, when the first entry's package
     * matches this app; otherwise it keeps its earlier value, which is null unless an earlier
     * fetch set it.
     */
    public String status;
    public ProgressBar progressBar;
    public Handler handler;
    public static final int INITIAL_VALUE=0;
    /**
     * Only true when there is an active network that is both available and connected.
     */
    public boolean isNetworkConnected(){
        ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // must come first to avoid a NullPointerException in the two calls after it.
        boolean status= connectivityManager.getActiveNetworkInfo()!= null && connectivityManager.getActiveNetworkInfo().isAvailable()&& connectivityManager.getActiveNetworkInfo().isConnected();
        return status;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_error);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        retryButton=findViewById(R.id.retry);
        progressBar=findViewById(R.id.pg);
        // Kept hidden until a fetch is actually scheduled.
        progressBar.setVisibility(View.INVISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNetworkConnected()){
                    Snackbar snackbar = Snackbar.make(view, "Error internet Connection", Snackbar.LENGTH_LONG).setAction("Action", null);
                   snackbar.show();
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    // One fetch is enough: it closes this screen when it ends.
                    view.setEnabled(false);
                    // The no-argument Handler binds to the calling thread's looper; the click runs
                    // on the main thread, so the posted runnable also runs there.
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // AsyncTask.execute has to be called from the main thread, which the
                            // handler guarantees here.
                            new StatusFetchTask().execute("https://raw.githubusercontent.com/example-user/MarketData/master/apps.json");
                        }
                    }, 500);
                }
            }
        });
    }
    public class StatusFetchTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        public String doInBackground(String... strings) {
            // Checked again on the background thread because connectivity can change during the
            // 500 ms delay.
            if (isNetworkConnected()) {
                try {
                    URL url = new URL(strings[0]);
                    // Establish HTTP or SSL Connection
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.connect();

                    // Read the response from Server
                    InputStream is = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    // Line breaks are dropped as lines are joined, which JSON parsing tolerates
                    // between tokens.
                    StringBuffer buffData = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffData.append(line);
                    }

                    // Convert JSON Response to JSONArray
                    String data = buffData.toString();
                    JSONObject jDataObj = new JSONObject(data);
                    // A missing "data" key makes getJSONArray throw JSONException, which ends up
                    // returning null below.
                    JSONArray dataArray = jDataObj.getJSONArray("data");
                    if (dataArray.length() > 0) {

                        // Status is stored in JSONObject
                        JSONObject jObj = dataArray.getJSONObject(0);
                        // getString throws JSONException when "apppackage" or "status" is absent,
                        // so that case also yields null.
                        if (jObj.getString("apppackage").equals(getPackageName())) {
                            status = jObj.getString("status");
                        }

                        // This will be the final status for the current Application
                        return status;
                    } else {
                        // count equals 0, return null
                        return null;
                    }

                } catch (MalformedURLException mue) {
                    mue.printStackTrace();

                } catch (IOException ioe) {
                    ioe.printStackTrace();

                } catch (JSONException jExcpt) {
                    jExcpt.printStackTrace();
                }

                // Reached after any caught exception, so every network or parse failure gives the
                // same null result.
                return null;

            } else {
                // internet was not connected, return null
                return null;
            }

        }

        @Override
        public void onPostExecute(String data) {
            super.onPostExecute(data);

            // Null covers no network, an empty array and every caught exception; all of them fall
            // through to MainPage.
            if (data != null) {
                // Status fetched successfully from the server
                if (data.equals("active")) {

                    Intent intent = new Intent(ConnectionError.this, MainPage.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(getApplicationContext(), "App not available without developer permission"
                            , Toast.LENGTH_LONG).show();
                }
            } else {
                // data is null due to some other error
                Intent intent = new Intent(ConnectionError.this, MainPage.class);
                startActivity(intent);
            }

            // Runs on every path, so this screen never stays on the back stack after a fetch
            // completes.
            finish();

        }
    }
}
