/*
 * Home screen activity. onCreate builds role-based menu cards in a RecyclerView, starts a balance
 * request and fills the side drawer. The role and org id come from the "session" shared
 * preferences, and fetchBalance uses them to pick the endpoint and form field. onResponse parses
 * the reply, stores the balance and rebuilds the drawer so its second entry shows it; a
 * session-invalid message opens the language screen and finishes this one. Drawer taps open other
 * screens, share a text message, or clear the session on logout.
 */
package com.dorlero.thakur.payhans;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class dashboard extends AppCompatActivity implements ResponseListener{

    SharedPreferences session;
    /**
     * Null until onResponse parses a reply, so a drawer built before that reads "Balance null"
     * through string concatenation.
     */
    String balance;

    private void setupNavigation(ListView navList) {


        // The order of this array fixes the positions in the switch below; inserting an entry
        // shifts every case after it.
        String[] navItems = {"My Account", "Balance " + balance, "Change Language", "Share My App", "Change Password", "LOGOUT","Wallet Transfer","Change Mpin"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, navItems);
        navList.setAdapter(adapter);
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1, the balance line, has no case, so tapping it does nothing.
                switch (position) {
                    case 0:
                        Toast.makeText(dashboard.this, "Coming Soon..", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Intent intent1 = new Intent(dashboard.this, language.class);
                        intent1.putExtra("calling-activity", 1);
                        startActivity(intent1);
                        break;
                    case 3:

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Heyy buddy!! I found a great payment app which can manage our almost every transaction. You can download it from https://play.google.com/store/search?q=walletapp&hl=en");
                        startActivity(shareIntent);
                        break;
                    case 4:
                        Intent intent2 = new Intent(dashboard.this, ChangePassword.class);
                        startActivity(intent2);
                        break;
                    case 5:
                        SharedPreferences prefs = getSharedPreferences("session", MODE_PRIVATE);
                        // commit writes synchronously, so the cleared session is stored before the
                        // next screen reads it. finish keeps back from returning here.
                        prefs.edit().clear().commit();
                        Toast.makeText(dashboard.this, "Logout Successful", Toast.LENGTH_SHORT).show();
                        Intent intent3 = new Intent(dashboard.this, language.class);
                        startActivity(intent3);
                        finish();
                        break;
                    case 6:
                        Intent intent4 = new Intent(dashboard.this, Wallet.class);
                        startActivity(intent4);
                        break;
                    case 7:
                        Intent intent5 = new Intent(dashboard.this, ChangeMpin.class);
                        startActivity(intent5);
                        break;


                }
            }
        });

    }
    /**
     * Builds a URL-encoded form body from the stored org id. The key and endpoint depend on
     * user_type: "R" sends retailer, "G" sends manager, and "E" sends executive_id. For example,
     * type "R" with org_id "15" posts retailer=15. Any other type, including the "0" default when
     * no session is stored, returns without a request.
     */
    private void fetchBalance(){

        String url;
        String urlParameters = "";
        SharedPreferences sp = getSharedPreferences("session", MODE_PRIVATE);
        String type=sp.getString("user_type","0");
        String org_id=sp.getString("org_id","0");
        Log.e("user_id",org_id);

        switch(type){
            case "R":
                url = "https://api.wallet-app.example/web/get-retailer-balance";
                try{
                    // A UTF-8 encoder is guaranteed on every Java platform, so these catches are
                    // not expected to run.
                    urlParameters = URLEncoder.encode("retailer", "UTF-8") + "="
                            + URLEncoder.encode(org_id, "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("error","R");
                }
                break;
            case "G":
                url = "https://api.wallet-app.example/web/get-manager-balance";
                try{
                    urlParameters = URLEncoder.encode("manager", "UTF-8") + "="
                            + URLEncoder.encode(org_id, "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case "E":
                url = "https://api.wallet-app.example/web/get-executive-balance";
                try{
                    urlParameters = URLEncoder.encode("executive_id", "UTF-8") + "="
                            + URLEncoder.encode(org_id, "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            default:
                return;
        }

        // Arguments go as body then URL; the reply comes back through onResponse on this activity.
        new PostRequestTask(this).execute(urlParameters,url);
    }


    /**
     * Role decides the cards. Non-retailers get registration first, everyone gets support and
     * transaction, and only retailers get report. A missing user_type counts as "R", which gives
     * support, transaction and report.
     */
    public void addMenuItems(List<CardItem> items) {
        session = getSharedPreferences("session", MODE_PRIVATE);
        String user_type = session.getString("user_type", "R");
        Log.d("json2", user_type);
        if (!user_type.equals("R")) items.add(new CardItem(R.drawable.registration));
        items.add(new CardItem(R.drawable.support4));
        items.add(new CardItem(R.drawable.transaction2));
        if (user_type.equals("R")) items.add(new CardItem(R.drawable.report2));
    }

    @Override
    public void onResponse(String res) {
        Log.e("balance",res);

        try {
            JSONObject jsonObj = new JSONObject(res);
            balance = jsonObj.getString("balance");
            if (jsonObj.getString("msg").equals("Session Key Not Valid")){
                Intent intent1 = new Intent(this, language.class);
                startActivity(intent1);
                finish();
            }
            // Setting a new adapter replaces the drawer items, so the balance entry now shows the
            // fetched value.
            ListView navList = (ListView) findViewById(R.id.navList);
            setupNavigation(navList);
            setupNavigation(navList);
        } catch (Exception e) {

        }




    }

    // method to start notification activity
    public void notification(View view){
        Intent intent = new Intent(this, notification.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed(){
        // Back sends the user to the launcher rather than to the previous screen; this activity
        // stays in its task.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.new_dashboard);
        session = getSharedPreferences("session", MODE_PRIVATE);

        RecyclerView recyclerView=(RecyclerView)findViewById(R.id.recycler);
        LinearLayoutManager llm=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        List<CardItem> cards=new ArrayList<>();
        addMenuItems(cards);

        recyclerView.setAdapter(new CardAdapter(cards));

        // Any exception while starting the request becomes a toast, so the screen still finishes
        // setting up the drawer.
        try{
            fetchBalance();
        }
        catch (Exception e){
            Toast.makeText(this,"Something went wrong",Toast.LENGTH_SHORT).show();
        }

        ListView navList = (ListView) findViewById(R.id.navList);
        // This drawer uses whatever balance holds at this moment; onResponse rebuilds it once a
        // reply is parsed.
        setupNavigation(navList);

    }

    public void setting(View view){
        // openDrawer with RIGHT needs a drawer child laid out at that edge; DrawerLayout throws if
        // none is found.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

}
