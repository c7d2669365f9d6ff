/*
 * Tests the two preferences that this app offers to other settings screens by hosting them in a
 * screen built in code, as another app's settings would. MWCMain opens OtherScreen through the
 * PreferenceActivity extras in openOtherScreen. OtherScreen adds an AppPickerPreference and an
 * RImagePreference whose attributes come from rImage, which assembles a compiled XML element in
 * memory. The first test drives the picker dialog and checks the stored value, the listener and
 * the row icon. The second checks the drawable that the image row shows.
 */
package com.telnedex.apppicker;

import static com.telnedex.multiwindow.full.Phone.click;
import static com.telnedex.multiwindow.full.Phone.first;
import static com.telnedex.multiwindow.full.Phone.install;
import static com.telnedex.multiwindow.full.Phone.launch;
import static com.telnedex.multiwindow.full.Phone.prefs;
import static com.telnedex.multiwindow.full.Phone.row;
import static com.telnedex.multiwindow.full.Phone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

import com.telnedex.multiwindow.full.MWCMain;
import com.telnedex.multiwindow.full.R;
import com.telnedex.multiwindow.full.widgets.RImagePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** The two preferences that this app offers to other settings screens, used from such a screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreenTest {
	/**
	 * The namespace that rImage puts into its string pool at index 1, so the attribute it builds
	 * lies in this namespace.
	 */
	static final String LKNS = "http://schemas.android.com/apk/res/com.telnedex.simplisticcontrol";

	/**
	 * A fragment that MWCMain shows through EXTRA_SHOW_FRAGMENT, with row 0 the picker and row 1
	 * the image preference, in the order they are added.
	 */
	public static class OtherScreen extends PreferenceFragment {
		/**
		 * Holds the last value the picker's listener received, so a test can compare it with what
		 * was stored.
		 */
		Object changedTo;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
			setPreferenceScreen(screen);
			// The picker gets the key "shortcut", yet the test expects the pick in the default
			// preferences under "lk_shortcut".
			AppPickerPreference picker = new AppPickerPreference(getActivity(),
					Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "shortcut").build());
			// Returning true accepts the change, so the picker also persists the value.
			picker.setOnPreferenceChangeListener((preference, value) -> {
				changedTo = value;
				return true;
			});
			screen.addPreference(picker);
			screen.addPreference(new RImagePreference(getActivity(), rImage(R.drawable.edit_remove)));
		}
	}

	/**
	 * The attributes that a compiled preference XML gives for an element with one attribute,
	 * lk:rImage="@drawable/..." in RImagePreference's namespace: a binary XML tree of a string
	 * pool, the start and the end of the element.
	 */
	static AttributeSet rImage(int drawable) {
		String[] strings = {"rImage", LKNS, "RImagePreference"};
		ByteBuffer chars = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		int[] offsets = new int[strings.length];
		for (int i = 0; i < strings.length; i++) {
			offsets[i] = chars.position();
			chars.putShort((short) strings[i].length());
			strings[i].chars().forEach(c -> chars.putChar((char) c));
			chars.putShort((short) 0);
		}
		// The character data is padded to a multiple of four; with the three strings here it takes
		// 186 bytes, padded to 188, so the pool is 28 + 12 + 188 = 228 bytes and the whole buffer
		// 8 + 228 + 56 + 24 = 316.
		int charsSize = (chars.position() + 3) & ~3;
		int poolSize = 28 + 4 * strings.length + charsSize;
		ByteBuffer xml = ByteBuffer.allocate(8 + poolSize + 56 + 24).order(ByteOrder.LITTLE_ENDIAN);
		xml.putShort((short) 0x0003).putShort((short) 8).putInt(xml.capacity());
		xml.putShort((short) 0x0001).putShort((short) 28).putInt(poolSize)
				.putInt(strings.length).putInt(0).putInt(0).putInt(28 + 4 * strings.length).putInt(0);
		for (int offset : offsets) {
			xml.putInt(offset);
		}
		xml.put(chars.array(), 0, charsSize);
		// Start of the element with its one attribute, a reference.
		xml.putShort((short) 0x0102).putShort((short) 16).putInt(56).putInt(1).putInt(-1);
		// The element's name is string 2, "RImagePreference"; the attribute below takes namespace
		// string 1 and name string 0, "rImage".
		xml.putInt(-1).putInt(2).putShort((short) 20).putShort((short) 20).putShort((short) 1)
				.putShort((short) 0).putShort((short) 0).putShort((short) 0);
		xml.putInt(1).putInt(0).putInt(-1).putShort((short) 8).put((byte) 0).put((byte) 1).putInt(drawable);
		xml.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(2);
		try {
			XmlResourceParser parser = new XmlBlock(xml.array()).newParser();
			// The parser is left on the element's start tag, because only there does it serve as
			// the AttributeSet the preference reads.
			while (parser.next() != XmlPullParser.START_TAG) {
			}
			return parser;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static MWCMain openOtherScreen() {
		return launch(new Intent(Intent.ACTION_MAIN)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, OtherScreen.class.getName())
				.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true)).get();
	}

	@Test
	public void appPickerStoresThePickTellsTheListenerAndShowsItsIcon() {
		install("a.pkg", "Abc");
		MWCMain host = openOtherScreen();
		ListView list = prefs(host);
		assertNull(row(list, 0).findViewById(R.id.imageview).getBackground());

		click(list, 0);
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView apps = first(picker.getWindow().getDecorView(), ListView.class);
		// Other launcher apps may follow, so only the "None" row and the installed app are
		// compared.
		assertEquals(Arrays.asList("None", "Abc"), texts(apps, R.id.app_name).subList(0, 2));

		click(apps, 1);
		// The stored value is the package and activity class joined by "|"; install names the
		// first activity a.pkg.Main0.
		assertEquals("a.pkg|a.pkg.Main0", PreferenceManager.getDefaultSharedPreferences(host).getString("lk_shortcut", null));
		assertEquals("a.pkg|a.pkg.Main0", ((OtherScreen) host.getFragmentManager().getFragments().get(0)).changedTo);
		assertFalse(picker.isShowing());
		// row builds a fresh view from the adapter, so it shows the state after the pick.
		assertNotNull(row(list, 0).findViewById(R.id.imageview).getBackground());
	}

	@Test
	public void imagePreferenceShowsTheResourceThatItsRImageAttributeNames() {
		ImageView image = (ImageView) row(prefs(openOtherScreen()), 1).findViewById(R.id.imageview);
		assertEquals(R.drawable.edit_remove, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
