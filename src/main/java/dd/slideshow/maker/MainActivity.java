package dd.slideshow.maker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import customgallery.pictures.NewImageAlbumActivity;
import slideshow.adapters.HeaderListAdapter;

/**
 * Hosts MainFragment, the saved slideshows, with a navigation drawer. Back and the drawer's
 * "Exit" row go through the rate prompt, which either offers rating or finishes.
 */
public class MainActivity extends AppCompatActivity implements HeaderListAdapter.OnRowClickListener {
    public static MainActivity instance;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        instance = this;

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();

        RecyclerView drawerList = (RecyclerView) findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        HeaderListAdapter adapter = new HeaderListAdapter(new String[]{"New Slideshow", "Exit"},
                new int[]{R.drawable.ic_new, R.drawable.ic_exit});
        adapter.setListener(this);
        drawerList.setAdapter(adapter);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
        }
    }

    /**
     * Position 0 is the drawer's header, 1 "New Slideshow" and 2 "Exit".
     */
    @Override
    public void onRowClick(int position) {
        drawerLayout.closeDrawers();
        if (position == 1) {
            startActivity(new Intent(this, NewImageAlbumActivity.class));
            MyApplication.getInstance().onUserAction(this);
        } else if (position == 2) {
            SlideshowUtils.checkRatePrompt(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        SlideshowUtils.checkRatePrompt(this);
    }
}
