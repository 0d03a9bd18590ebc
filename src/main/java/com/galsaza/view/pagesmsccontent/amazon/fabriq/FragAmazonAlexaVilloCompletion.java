/*
 * Shows a simpler completion screen for a speaker setup. It has a title, a subtitle, a "go to"
 * label, a logo bitmap from the skin and a single Dashboard button that finishes the hosting
 * activity. onCreateView inflates the layout once and runs bindViews before setupListeners, so the
 * button field is set before its listener is attached. initData only calls initDefaults, whose
 * body is empty.
 */
package com.galsaza.view.pagesmsccontent.amazon.fabriq;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import android.graphics.BitmapFactory;

public class FragAmazonAlexaVilloCompletion extends Fragment {

	private View rootView = null;
	private TextView gotoText = null;
	private Button dashboardButton = null;
	private ImageView logoImage = null;
	
	private TextView titleText;
	private TextView subtitleText;

	public void setupListeners()
	{
		// dashboardButton is null when the layout has no vbtn2, and then no listener is attached.
		if(dashboardButton != null){
			dashboardButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getActivity is null once the fragment is detached, so a late tap does
					// nothing.
					if(getActivity()!=null){
						getActivity().finish();
					}
				}
			});
		}
	}
	

	private void initDefaults()
	{
		
	}
	
	public void initData() {
		initDefaults();
	}

	@TargetApi(16)
	public void bindViews() {
		WAApplication.appInstance.getResources();
		titleText = (TextView) rootView.findViewById(R.id.vtxt0);
		if(titleText != null){
			titleText.setText(SkinResources.getString("CONGRATULATIONS"));
		}
		subtitleText = (TextView) rootView.findViewById(R.id.vtxt1);
		if(subtitleText != null){
			subtitleText.setText(SkinResources.getString("Your speaker is ready!"));
		}
		
		gotoText = (TextView) rootView.findViewById(R.id.tv_goto);
		// Upper-casing goes through SkinResources.upperCase, and no trailing space is added.
		gotoText.setText(SkinResources.upperCase(SkinResources.getString("Go to:")));
		dashboardButton = (Button) rootView.findViewById(R.id.vbtn2);
		if(dashboardButton != null){
			dashboardButton.setText(SkinResources.getString("DASHBOARD"));
		}
		logoImage = (ImageView) rootView.findViewById(R.id.vimg);
		// BitmapFactory.decodeResource returns null when the resource cannot be opened or decoded,
		// and the image view then keeps what the layout gave it.
		Bitmap bmp = BitmapFactory.decodeResource(WAApplication.appInstance.getResources(), SkinResources.getDrawableId("sourcemanage_alexa_006"));
		if(bmp != null){
			logoImage.setImageBitmap(bmp);
		}
		
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// rootView is cached across view recreation, so views and listeners are bound again on the
		// same inflated tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_amazon_alexa_villo_completion, null);
		}
		bindViews();
		setupListeners();
		initData();
		return rootView; 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
