package com.zenlerix.me.old.free;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt: the base activity of the screens that show
 * ads. No ad is requested, the interstitial call does nothing and the banner slot stays empty.
 */
public class Anuncios extends Activity
{
	public void llamadaPubliIntest()
	{
	}

	public void llamadaPubliBanner(LinearLayout banner)
	{
	}
}
