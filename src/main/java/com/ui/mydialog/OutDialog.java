/*
 * Shows a dialog in which the user picks the speaker position for one output channel, then hands
 * the choice back through OnSelectedListener. Each position button carries a "site,side,spk" tag.
 * setState labels each button and highlights it when some channel in CsysMess.Dm.OutModeList
 * already holds that tag, and SetLimit greys out positions that clash with what other channels on
 * the same site and side use. A click on a free button stores its tag in _site, _side, _spk and
 * _selectText, redraws every button and marks the pick, and OK passes those fields on. The
 * instance keeps the view and the selection between showOutDialog and the click handlers, so one
 * instance serves one open dialog at a time.
 */
package com.ui.mydialog;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dsp.comm.CsysMess;
import com.ui.aty.R;
import com.ui.common.CCommon;
import com.ui.widget.OutModeButton;

public class OutDialog {
	/**
	 * Created in showOutDialog and dismissed by both close and OK; the click handlers only run
	 * after it exists, since they fire on taps after show().
	 */
	private AlertDialog alertDialog1;
	private View view;
	private OnSelectedListener _mListener;
	/**
	 * Label of the picked button; null means nothing has been picked yet, and OK refuses to close
	 * in that state.
	 */
	private String _selectText=null;
	/**
	 * Key of the channel being edited, such as "Out3"; SetLimit skips this key so the channel's
	 * own current mode does not limit its choices.
	 */
	private String _chn;
	public void showOutDialog(Context context,String chn,final OnSelectedListener mListener) {  
		
        LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.delaydialog, null);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);
		
		TextView txt;
		txt=view.findViewById(R.id.txt_title3);
		txt.setText(R.string.OutModeSet);
		// chn must be "Out" followed by a number, and the label counts from one, so "Out3" shows
		// as "CH 4".
		int n=Integer.parseInt(chn.replace("Out", ""))+1;
		txt=view.findViewById(R.id.txt_ch);
		txt.setText("CH "+n);
		
		// Cleared on every show so that OK cannot report a pick left over from an earlier dialog
		// on the same instance.
		_selectText=null;
		
		_mListener=mListener;
		_chn=chn;
		Button btn=view.findViewById(R.id.btn_close);
		btn.setOnClickListener(new View.OnClickListener() {  
	        public void onClick(View arg0) { 
	        	alertDialog1.dismiss(); 
	        }
		 });
		
		btn=view.findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener() {  
	        public void onClick(View arg0) { 
				// OK with no pick only shows a hint and keeps the dialog open.
				if(_selectText==null){
					Toast.makeText(view.getContext(), view.getContext().getString(R.string.Choice), Toast.LENGTH_SHORT).show();
					return;
				}
	        	// _site, _side and _spk were stored together with _selectText by the last accepted
	        	// button click.
	        	if(_mListener!=null)
	        		_mListener.selected(_selectText,_site,_side,_spk);
	        	alertDialog1.dismiss();
	        }
		 });

		alertDialog1 = alertBuilder.create();
		alertDialog1.show();
		Window window = alertDialog1.getWindow();
		window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
	    
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
  	  	WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
  	  	// Integer division comes first: on a 1080 px wide screen, 1080/20 = 54, and 54 times 19 =
  	  	// 1026 px.
  	  	lp.width = (dm.widthPixels/20) * 19;
  	  	lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
  	  	window.setAttributes(lp);
		
		// The builder was given no view, so the inflated layout goes into the window after show().
		window.setContentView(view);
		
		// Buttons are styled before the limits are applied, because setState sets text colours
		// that SetLimit must then be able to grey; each SetLimit call covers one group layout with
		// the site and side its buttons belong to.
		initilControl();
		SetLimit((byte)0, (byte)1, R.id.rel_fl);		//FL
		SetLimit((byte)0, (byte)2, R.id.rel_fr);		//FR
		SetLimit((byte)1, (byte)1, R.id.rel_rl);		//RL
		SetLimit((byte)1, (byte)2, R.id.rel_rr);		//RR
		SetLimit((byte)2, (byte)3, R.id.rel_c);		//C
		SetLimit((byte)3, (byte)3, R.id.rel_sub);		//SUB
		
		
    }  
	
	/**
	 * Wires every position button to one shared ButtonListener and restyles it from the current
	 * channel map. Indexes 0 to 5 are visited for FL and FR and 0 to 2 for RL, RR, C and Sub, so
	 * the layout must hold views named spk_fl_0 through spk_fl_5, spk_rl_0 through spk_rl_2 and so
	 * on. The null button is only reset to the normal look.
	 */
	public void initilControl(){
		
		ButtonListener listener=new ButtonListener();
		Button btn=view.findViewById(R.id.btn_null);
		btn.setOnClickListener(listener);
		
		btn.setBackgroundResource(R.drawable.md_normal);
	    btn.setTextColor(Color.DKGRAY);
		for(int i=0;i<6;i++){
			//FL
			String name="spk_fl_"+i;
			OutModeButton spk= (OutModeButton) CCommon.getViewByName(view, name);
			setState(spk);
			spk.setOnClickListener(listener);
			
			//FR
			name="spk_fr_"+i;
			spk= (OutModeButton) CCommon.getViewByName(view, name);
			setState(spk);
			spk.setOnClickListener(listener);
			
			if(i<3){
				//RL
				name="spk_rl_"+i;
				spk= (OutModeButton) CCommon.getViewByName(view, name);
				setState(spk);
				spk.setOnClickListener(listener);
				
				//RR
				name="spk_rr_"+i;
				spk= (OutModeButton) CCommon.getViewByName(view, name);
				setState(spk);
				spk.setOnClickListener(listener);
				
				//C
				name="spk_c_"+i;
				spk= (OutModeButton) CCommon.getViewByName(view, name);
				setState(spk);
				spk.setOnClickListener(listener);
				
				//Sub
				name="spk_sub_"+i;
				spk= (OutModeButton) CCommon.getViewByName(view, name);
				setState(spk);
				spk.setOnClickListener(listener);
			}
			
		}
	}
	
	/**
	 * Each tag part must parse as a byte. The text comes from CCommon.setOutputText, and the
	 * pressed look marks a position that some channel already holds.
	 */
	private void setState(OutModeButton spk){
		String[] arr=spk.getTag().toString().split(",");
		byte site=Byte.parseByte(arr[0]);
		byte side=Byte.parseByte(arr[1]);
		byte speak=Byte.parseByte(arr[2]);
		
		spk.setText(CCommon.setOutputText(view.getContext(), site, side, speak));
		
		if(spkUsed(spk)){
			spk.setBackgroundResource(R.drawable.md_pressed);
		    spk.setTextColor(Color.WHITE);
		}else{
			spk.setBackgroundResource(R.drawable.md_normal);
		    spk.setTextColor(Color.DKGRAY);
		}
	}
	
	/**
	 * Compares the tag with each channel's "Site,Side,Spk" string, walking keys Out0 up to one
	 * less than the map size, so those keys must all exist. On the first match the button records
	 * that channel key; an empty tag never matches.
	 */
	private boolean spkUsed(OutModeButton spk){
		
		String tag=spk.getTag().toString();
		if(tag.equals(""))
			return false;
		boolean succ=false;
		for (int i = 0; i < CsysMess.Dm.OutModeList.size(); i++) {
			String key="Out"+i;
			String s=CsysMess.Dm.OutModeList.get(key).Site+","+CsysMess.Dm.OutModeList.get(key).Side+","+CsysMess.Dm.OutModeList.get(key).Spk;
			if(s.equals(tag)){
				spk.setChannel(key);
				succ=true;
				break;
			}
		}
		
		return succ;
	}

	/**
	 * For each other channel on this site and side, and for every channel whose Spk is 8, leaves
	 * enabled only the buttons in group vid that fit that channel's mode and greys the rest.
	 * Example: in the FL group (site 0, side 1), another channel set to Spk 2 keeps buttons with
	 * spk 1, 2 or 4 and disables the others.
	 */
	private void SetLimit(byte site,byte side,int vid){

		LinearLayout ll_root=view.findViewById(vid);
			for (int i = 0; i < CsysMess.Dm.OutModeList.size(); i++) {
				String key="Out"+i;
				
				// A channel with Spk 8 passes this test for every group, but only the site 3
				// branch reacts to it, through its Side; the other branches have no case 8.
				if(CsysMess.Dm.OutModeList.get(key).Spk==8 || ( CsysMess.Dm.OutModeList.get(key).Site==site && CsysMess.Dm.OutModeList.get(key).Side==side && !key.equals(_chn)) ){
				
				for(int j=0;j<ll_root.getChildCount();j++)
				{
					OutModeButton btn=(OutModeButton) ll_root.getChildAt(j);
					// A button that an earlier channel disabled stays so: the limits combine.
					if(!btn.isEnabled())
						continue;
					String[] arr=btn.getTag().toString().split(",");
					byte spk=Byte.parseByte(arr[2]);
					byte lr=Byte.parseByte(arr[1]);
					
					// Site 0 checks the button's spk code against the other channel's Spk; a Spk
					// value with no case leaves the button as it is.
					if(site==0){
						switch(CsysMess.Dm.OutModeList.get(key).Spk){
						case 1:
							if((spk==2 || spk==4 ||spk==6 || spk==1))
								btn.setEnabled(true);
							else
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							break;
						case 2:
							if((spk==1 || spk==4 ||spk==2))
								btn.setEnabled(true);
							else
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							break;
							
						case 3:
							if((spk==4 || spk==6 ||spk==3))
								btn.setEnabled(true);
							else
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							break;
						case 4:
							if((spk==1 || spk==2 ||spk==3 ||spk==4))
								btn.setEnabled(true);
							else
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							break;
						
						case 6:
							if((spk==1 || spk==3 ||spk==6))
								btn.setEnabled(true);
							else
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							break;
							
						case 7:
							if(spk==7)
								btn.setEnabled(true);
							else
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							break;
						}
					}else if(site==3){
						// The sub group compares sides: another channel on side 1 or 2 allows
						// buttons on side 1 or 2, and one on side 3 allows only side 3.
						if(!key.equals(_chn)){
							switch(CsysMess.Dm.OutModeList.get(key).Side){
								case 1:
									//L
									if(lr==2 || lr==1)
										btn.setEnabled(true);
									else
									{
										btn.setEnabled(false);
										btn.setTextColor(Color.rgb(176, 176, 176));
									}
										break;
								case 2:
									//R
									if(lr==2 || lr==1)
										btn.setEnabled(true);
									else
									{
										btn.setEnabled(false);
										btn.setTextColor(Color.rgb(176, 176, 176));
									}
									break;
								case 3:
									//S
									if(lr==3)
										btn.setEnabled(true);
									else
									{
										btn.setEnabled(false);
										btn.setTextColor(Color.rgb(176, 176, 176));
									}
									break;
								}
						}
				
					}else{
						// The rear and centre groups (sites 1 and 2) handle only Spk 1, 4 and 7: 1
						// or 4 allows spk 1 and 4, and 7 allows only 7.
						switch(CsysMess.Dm.OutModeList.get(key).Spk){
						case 1:
							if(spk==4 || spk==1)
								btn.setEnabled(true);
							else
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							break;
						case 4:
							if(spk==4 || spk==1)
								btn.setEnabled(true);
							else
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							break;
						case 7:
							if(spk==7)
								btn.setEnabled(true);
							else
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							break;
						}
					}//else
				}//for j
			}//if
			
		}
	}

	
	/**
	 * Parts of the last accepted tag, written by ButtonListener.onClick and read by the OK button.
	 */
	private byte _site;
	private byte _side;
	private byte _spk;
	private byte[] _f1={1,2,4};
	private byte[] _f2={3,4};
	
	private byte[] _f3={1,6};
	private byte[] _f4={3,6};
	private byte[] _r1={1,4};
	
	/**
	 * Handles taps on every position button; initilControl attaches only its click handler.
	 */
	class ButtonListener implements View.OnClickListener,View.OnTouchListener,View.OnLongClickListener{

		public void onClick(View v) {
			OutModeButton btn=(OutModeButton) v;
			String[] arr=v.getTag().toString().split(",");
			byte spk=Byte.parseByte(arr[2]);
			// A button whose spk code is 0 is always accepted; a tap on any other position already
			// held by a channel is ignored.
			if(spk!=0 && spkUsed(btn))
				return;
			
			_site=Byte.parseByte(arr[0]);
			_side=Byte.parseByte(arr[1]);
			_spk=Byte.parseByte(arr[2]);
			_selectText=btn.getText().toString();

			
			// Redrawing all buttons first clears the previous selection mark, then the limits are
			// reapplied, and only after that is the tapped button marked, so it alone ends with
			// the selected look.
			initilControl();
			SetLimit((byte)0, (byte)1, R.id.rel_fl);		//FL
			SetLimit((byte)0, (byte)2, R.id.rel_fr);		//FR
			SetLimit((byte)1, (byte)1, R.id.rel_rl);		//RL
			SetLimit((byte)1, (byte)2, R.id.rel_rr);		//RR
			SetLimit((byte)2, (byte)3, R.id.rel_c);			//C
			SetLimit((byte)3, (byte)3, R.id.rel_sub);		//SUB

			btn.setBackgroundResource(R.drawable.md_selected);
		    btn.setTextColor(Color.WHITE);

		}

		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

		public boolean onLongClick(View v) {
			return true;
		}
		
	}
	
	/**
	 * Receives the picked button's label and its site, side and spk codes when OK is pressed.
	 */
	public interface OnSelectedListener { 
		void selected (String text, byte site, byte side, byte spk);
	} 

}
