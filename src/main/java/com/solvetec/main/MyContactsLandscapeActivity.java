/*
 * Shows card images full screen in a swipeable pager, built from the front and back image URL
 * lists passed in the intent. Optional extras flip the cards and choose the first page. Turning
 * the device to portrait ends the screen with result code 8888, and the back key is ignored.
 */
package com.solvetec.main;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.ArrayList;

import me.infy.lcard.R;

public class MyContactsLandscapeActivity extends Activity {
    private FullScreenImageAdapter adapter;
    private ViewPager viewPager;
    /**
     * Set only by the presence of the ShouldBeFlipped extra; its value is never read.
     */
    private boolean setFlipped=false;
    private ArrayList<String> itemsFront = new ArrayList<String>();
	private ArrayList<String> itemsBack = new ArrayList<String>();
	private int StartPosition=0;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contacts_landscape2);
        this.getActionBar().hide();

        // get intent data
        if(getIntent().getExtras()!=null){
			Bundle extras = getIntent().getExtras();
			for(String url : extras.getStringArrayList("itemsFront")){
				itemsFront.add(url);
			}
		}
		
		if(getIntent().getExtras()!=null){
			Bundle extras = getIntent().getExtras();
			for(String url : extras.getStringArrayList("itemsBack"))
				itemsBack.add(url);
		}
        
        if (getIntent().hasExtra("ShouldBeFlipped")){
        	setFlipped=true;
		}
		
		if(getIntent().hasExtra("StartPosition")){
			StartPosition=getIntent().getIntExtra("StartPosition", 0);
		}
		
        viewPager = (ViewPager) findViewById(R.id.pager);
 
        viewPager.setOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Keeps the adapter informed of the visible page so it can track the selected
				// card.
				adapter.setSelectedItem(position);
			}
			
		});
 
        adapter = new FullScreenImageAdapter(MyContactsLandscapeActivity.this,
                itemsFront, itemsBack, setFlipped, StartPosition);
        
        viewPager.setAdapter(adapter);
        // Setting the adapter first is required; only then can the pager move to the requested
        // start page.
        viewPager.setCurrentItem(StartPosition);
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);                  

        // Landscape or other changes are left alone; only a switch to portrait returns 8888 and
        // closes the screen.
        if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
        	
        	setResult(8888);
        	finish();
        	
        } 
    }
    
    /**
     * Left empty so the back key cannot close this screen; it ends only through the portrait
     * rotation above.
     */
    @Override
    public void onBackPressed() {
    	
    }
    
    
    
 
}
