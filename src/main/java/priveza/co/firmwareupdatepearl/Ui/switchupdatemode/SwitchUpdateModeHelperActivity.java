package priveza.co.firmwareupdatepearl.Ui.switchupdatemode;

import priveza.co.firmwareupdatepearl.R;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.greenrobot.event.EventBus;

/**
 * @Classname SwitchUpdateModeHelperActivity
 * @Description      // the activity is used for switching scale to Update Mode
 **/
public class SwitchUpdateModeHelperActivity extends AppCompatActivity {

    private TextView fu2;
    private TextView update;
    private Button button_switch_isp;
    Typeface type;

    /**
     * @param savedInstanceState An bundle variable is used for saving the data of the last running.
     * @Method Name onCreate
     * @Description // onCreate method.
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_update_mode_helper);
        setupActionBar();
        // The typeface must be loaded before init_view runs, because init_view applies it to fu2
        // and update.
        type = Typeface.createFromAsset(getAssets(), "7seg.ttf");
        init_view();
    }

    /**
     * @return void
     * @Method Name init_view
     * @Description  // init_view method is used for initializing the view.
     **/
    private void init_view() {
        button_switch_isp = findViewById(R.id.button_switch_isp);
        button_switch_isp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only posts the event. Any switching is done by a subscriber on the default
                // bus, and with none registered the click has no effect.
                EventBus.getDefault().post(new SwitchUpdateEvent());
            }
        });
        fu2 = findViewById(R.id.fu2);
        update = findViewById(R.id.update);

        set7gTextView(fu2);
        set7gTextView(update);
    }

    /**
     * @return void
     * @Method Name set7gTextView
     * @param textView
     * @Description  // set7gTextView method
     **/
    private void set7gTextView(TextView textView){
        textView.setTypeface(type);
    }

    /**
     * @return boolean
     * @Method Name onCreateOptionsMenu
     * @param menu
     * @Description  // onCreateOptionsMenu method
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_switch_update_mode_helper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-as-up arrow, closes the activity.
        super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return void
     * @Method Name setupActionBar
     * @Description  // setupActionBar method
     **/
    private void setupActionBar() {
        getSupportActionBar().setTitle("Switch to Update Mode");
        // This needs a theme that supplies an action bar, because getSupportActionBar() is null
        // otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon_empty);
    }
}
