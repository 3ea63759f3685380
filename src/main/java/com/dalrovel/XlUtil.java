/*
 * Holds stateless static helpers shared by the account screens. They fix landscape orientation,
 * wire a back button, style or hide the action bar, supply input filters for account and password
 * fields, resolve resource ids by name through reflection on the app's R class, and build alert
 * dialogs that cannot be cancelled. Each helper acts only on the activity, view or names passed to
 * it.
 */
package com.dalrovel;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

public class XlUtil 
{
	
	public static void configRequestedOrientation(Activity _kActivity) 
	{
		// Sensor landscape allows either landscape side but never portrait.
		_kActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
	
	public static void configBackButton(final Activity _kActivity, View _kView) {
		// x_back is optional: when the view lacks it, nothing is wired. Tapping it finishes the
		// given activity.
		final ImageButton x_back = (ImageButton)_kView.findViewById(GetResourseIdByName(_kActivity.getPackageName(), "id", "x_back"));
		if (x_back != null)
		{
			x_back.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					_kActivity.finish();
				}
			});
		}
	}
	
	public static void configActionBar(Activity _kActivity)
	{
		ActionBar actionBar = _kActivity.getActionBar();
		if (actionBar != null)
		{
			actionBar.setLogo(null);
			actionBar.setIcon(null);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			// If setting the x_back_img indicator throws, the bar shows the title "Back" next to
			// the up arrow instead.
			try 
			{
				int backImgID = _kActivity.getResources().getIdentifier("x_back_img", "drawable", _kActivity.getPackageName());
				actionBar.setHomeAsUpIndicator(backImgID);
			}
			catch (Exception e)
			{
				Log.e("xlUtil", e.getMessage());
				actionBar.setTitle("Back");
				actionBar.setDisplayShowTitleEnabled(true);
			}
		}
	}
	
	public static void hideActionBar(Activity _kActivity) 
	{
		// Strips the logo, icon, custom view and title, then hides the bar. It does nothing when
		// the activity has no action bar.
		ActionBar actionBar = _kActivity.getActionBar();
		if (actionBar != null)
		{
			actionBar.setLogo(null);
			actionBar.setIcon(null);
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.hide();
		}
	}
	
	// input filter
	public static InputFilter[] GetAccountInputFilter () {
		// Account input is capped at 15 characters. An edit is dropped whole ("" returned) if any
		// inserted character fails a check, so pasting "ab c" inserts nothing because the space is
		// 32. Returning null keeps the input as typed.
		InputFilter[] accountfilters = new InputFilter[] {
			new InputFilter.LengthFilter(15),
			new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					for (int i = start; i < end; i++) {
						// The ASCII range check runs first because isLetterOrDigit alone would
						// also accept letters and digits of other scripts, so only ASCII letters
						// and digits pass.
						if (source.charAt(i) <= 32 || source.charAt(i) >= 127) {
							return "";
						}
						if (!Character.isLetterOrDigit(source.charAt(i))) {
							return "";
						}
					}
					return null;
				}
			}
		};
		
		return accountfilters;
	}
	
	public static InputFilter[] GetPasswordInputFilter() {
		// Password input is also capped at 15 characters and accepts any printable ASCII from 33
		// to 126, punctuation included. A space or a non-ASCII character drops the whole edit.
		InputFilter[] passwordfilters = new InputFilter[] {
			new InputFilter.LengthFilter(15),
			new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					for (int i = start; i < end; i++) {
						if (source.charAt(i) < 33 || source.charAt(i) > 126) {
							return "";
						}
					}
					return null;
				}
			}
		};
		
		return passwordfilters;
	}
	
	/**
	 * Loads packageName + ".R" and finds the nested class whose name after '$' equals className,
	 * for example R$string for "string". It then reads the static int field called name from it.
	 * The result is 0 when the class, the nested class or the field is missing; the exception is
	 * only printed.
	 */
	public static int GetResourseIdByName(String packageName, String className, String name) {
        Class r = null; 
        int id = 0;  
        try 
        {
            r = Class.forName(packageName + ".R");  

            Class[] classes = r.getClasses();  
            Class desireClass = null;  
            
            for (int i = 0; i < classes.length; ++i) 
            {
                if (classes[i].getName().split("\\$")[1].equals(className))
                { 
                    desireClass = classes[i];   
                    break;
                }  
            }  

            if (desireClass != null) 
            {
                // The field is static, so the object passed to getInt is ignored.
                id = desireClass.getField(name).getInt(desireClass);  
            }  
        } 
        catch (ClassNotFoundException e) 
        {
            e.printStackTrace();  
        } 
        catch (IllegalArgumentException e) 
        {
            e.printStackTrace();  
        } 
        catch (SecurityException e) 
        {
            e.printStackTrace();  
        } 
        catch (IllegalAccessException e) 
        {
            e.printStackTrace();  
        } 
        catch (NoSuchFieldException e) 
        {
            e.printStackTrace();  
        }  

        return id;  
    }
	
	/**
	 * The builder cannot be cancelled, so only its buttons close the dialog. An empty title or
	 * message is left unset. Callers add buttons and call show themselves.
	 */
	public static AlertDialog.Builder GetDialog(Activity _ac, String _Title, String _Message)
	{
		AlertDialog.Builder alertDialog = 
			new AlertDialog.Builder(_ac)
				.setCancelable(false);
			
			if (!_Title.isEmpty())
			{
				alertDialog.setTitle(_Title);
			}
			
			if (!_Message.isEmpty())
			{
				alertDialog.setMessage(_Message);
			}
		
		return alertDialog;
	}
}
