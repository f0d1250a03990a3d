/*
 * Prepares the PDF file for one asset as an ItemHandler, and also holds nested tables of integer
 * constants. canHandle reports work to do only when the web app index file is missing and the
 * asset's PDF path holds no non-empty file. handle then unzips the asset's web app and, if that
 * yields a non-empty string, downloads the asset URL to the PDF path. Both methods resolve paths
 * through the PathManager of the SessionSource passed in, and both read the asset set at
 * construction. Each styleable array groups attribute constants, and its index constants give each
 * attribute's position within it.
 */
package com.evleno.lib.volley;

import app.ui.AssetCursorBinder;

import com.evleno.content.asset.model.Asset;
import com.evleno.login.api.PostUserDetailForPrivacyPolicyCall;
import com.evleno.storage.PathManager;

import java.io.File;

import com.evleno.sync.download.FileDownloader;

import app.ui.ItemHandler;
import app.ui.Logger;
import app.ui.SessionSource;
import app.ui.TextHelper;

public final class PdfPreviewPreparer implements ItemHandler {

	/**
	 * Model asset whose paths and URL drive both handler methods; only the one-argument
	 * constructor assigns it, and the no-argument constructor leaves it null.
	 */
	private Asset asset;

	public PdfPreviewPreparer() {
	}

	public PdfPreviewPreparer(app.ui.Asset entry) {
		// Converts the UI-layer entry to the content model Asset once, so later path lookups all
		// go through the same object.
		asset = AssetCursorBinder.toModelAsset(entry);
	}

	/**
	 * True when neither the asset file nor a non-empty downloaded file exists yet.
	 */
	@Override
	public final boolean canHandle(SessionSource source) {
		// Resolved before the local copy below, so it reads the field directly; both refer to the
		// same asset.
		String targetPath = source.getPathManager().getAssetPdfPath(asset);
		Asset asset = this.asset;
		// If the index file already exists, the method falls through to false without looking at
		// the PDF path at all.
		if (!new File(PostUserDetailForPrivacyPolicyCall.WebAppLoader.getIndexPath(source, asset)).exists()) {
			File file = new File(targetPath);
			// A zero-length file counts as absent, so an empty file at the PDF path still reports
			// work to do; only an existing file of at least one byte returns false.
			if (!(file.exists() && file.length() > 0L)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void handle(SessionSource source) {
		// unzipWebApp works on the asset's base path, not the PDF path. The download runs only
		// when its result is non-empty by TextHelper.isEmpty, and anything thrown on this line is
		// not caught by the try below.
		if (!TextHelper.isEmpty(new PostUserDetailForPrivacyPolicyCall.WebAppLoader(source.getPathManager().getAssetPath(asset)).unzipWebApp())) {
			PathManager manager = source.getPathManager();
			String url = this.asset.getUrl();
			try {
				// execute2 fetches the URL to the PDF path using the session's user info; its
				// return value is closed straight away and not otherwise used.
				new FileDownloader(source.getUserInfo(), url, manager.getAssetPdfPath(asset)).execute2().close();
			} catch (Exception e) {
				// Download failures are logged with their message and swallowed, so handle returns
				// normally, and a later canHandle again reports work if no non-empty file was
				// written.
				Logger.warning("AssetPrep", e.getMessage(), e);
			}
		}
	}

	/**
	 * Nothing in the handler above reads this or the following constant classes; they hold fixed
	 * integer identifiers that are addressed by name.
	 */
	public static final class layout {

		public static final int notification_action = 2131493072;
		public static final int notification_action_tombstone = 2131493073;
		public static final int notification_media_action = 2131493074;
		public static final int notification_media_cancel_action = 2131493075;
		public static final int notification_template_big_media = 2131493076;
		public static final int notification_template_big_media_custom = 2131493077;
		public static final int notification_template_big_media_narrow = 2131493078;
		public static final int notification_template_big_media_narrow_custom = 2131493079;
		public static final int notification_template_custom_big = 2131493080;
		public static final int notification_template_icon_group = 2131493081;
		public static final int notification_template_lines_media = 2131493082;
		public static final int notification_template_media = 2131493083;
		public static final int notification_template_media_custom = 2131493084;
		public static final int notification_template_part_chronometer = 2131493085;
		public static final int notification_template_part_time = 2131493086;
	}

	/**
	 * Values are not contiguous, so no identifier can be derived from a neighbouring one.
	 */
	public static final class id {

		public static final int action0 = 2131361798;
		public static final int action_container = 2131361807;
		public static final int action_divider = 2131361809;
		public static final int action_image = 2131361810;
		public static final int action_text = 2131361816;
		public static final int actions = 2131361817;
		public static final int async = 2131361834;
		public static final int blocking = 2131361841;
		public static final int bottom = 2131361842;
		public static final int chronometer = 2131361902;
		public static final int cancel_action = 2131361894;
		public static final int end = 2131361984;
		public static final int end_padder = 2131361985;
		public static final int forever = 2131362001;
		public static final int icon = 2131362015;
		public static final int icon_group = 2131362017;
		public static final int info = 2131362042;
		public static final int italic = 2131362050;
		public static final int left = 2131362063;
		public static final int line1 = 2131362065;
		public static final int line3 = 2131362066;
		public static final int media_actions = 2131362127;
		public static final int none = 2131362221;
		public static final int normal = 2131362222;
		public static final int notification_background = 2131362223;
		public static final int notification_main_column = 2131362224;
		public static final int notification_main_column_container = 2131362225;
		public static final int right = 2131362273;
		public static final int right_icon = 2131362274;
		public static final int right_side = 2131362275;
		public static final int start = 2131362338;
		public static final int status_bar_latest_event_content = 2131362340;
		public static final int tag_transition_group = 2131362353;
		public static final int text = 2131362354;
		public static final int text2 = 2131362355;
		public static final int time = 2131362402;
		public static final int title = 2131362405;
		public static final int top = 2131362415;
	}

	/**
	 * Color identifiers, addressed by name like the other nested classes.
	 */
	public static final class color {

		public static final int notification_action_color_filter = 2131100087;
		public static final int notification_icon_bg_color = 2131100088;
		public static final int notification_material_background_media_default_color = 2131100089;
		public static final int primary_text_default_material_dark = 2131100097;
		public static final int ripple_material_light = 2131100113;
		public static final int secondary_text_default_material_dark = 2131100120;
		public static final int secondary_text_default_material_light = 2131100121;
	}

	/**
	 * Two integer identifiers, addressed by name only.
	 */
	public static final class integer {

		public static final int cancel_button_image_alpha = 2131427332;
		public static final int status_bar_notification_info_maxnum = 2131427348;
	}

	/**
	 * Drawable identifiers; the blank line inside changes nothing, since each constant stands
	 * alone.
	 */
	public static final class drawable {

		public static final int notification_action_background = 2131231172;
		public static final int notification_bg = 2131231173;
		public static final int notification_bg_low = 2131231174;	
		public static final int notification_bg_low_normal = 2131231175;
		
		public static final int notification_bg_low_pressed = 2131231176;
		public static final int notification_bg_normal = 2131231177;
		public static final int notification_bg_normal_pressed = 2131231178;
		public static final int notification_icon_background = 2131231179;
		public static final int notification_template_icon_bg = 2131231180;
		public static final int notification_template_icon_low_bg = 2131231181;
		public static final int notification_tile_bg = 2131231182;
		public static final int notify_panel_notification_icon_bg = 2131231183;
	}

	/**
	 * Dimension identifiers, addressed by name.
	 */
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 2131165282;
		public static final int compat_button_inset_vertical_material = 2131165283;
		public static final int compat_button_padding_horizontal_material = 2131165284;
		public static final int compat_button_padding_vertical_material = 2131165285;
		public static final int compat_control_corner_material = 2131165286;
		public static final int notification_action_icon_size = 2131165432;
		public static final int notification_action_text_size = 2131165433;
		public static final int notification_big_circle_margin = 2131165434;
		public static final int notification_content_margin_start = 2131165435;
		public static final int notification_large_icon_height = 2131165436;
		public static final int notification_large_icon_width = 2131165437;
		public static final int notification_main_column_padding_top = 2131165438;
		public static final int notification_media_narrow_margin = 2131165439;
		public static final int notification_right_icon_size = 2131165440;
		public static final int notification_right_side_padding_top = 2131165441;
		public static final int notification_small_icon_background_padding = 2131165442;
		public static final int notification_small_icon_size_as_large = 2131165443;
		public static final int notification_subtext_size = 2131165444;
		public static final int notification_top_pad = 2131165445;
		public static final int notification_top_pad_large_text = 2131165446;
	}

	 /**
	  * Holds a single string identifier.
	  */
	 public static final class string {

		public static final int status_bar_notification_info_overflow = 2131755818;
	}

	/**
	 * Entries are not in numeric order: TextAppearance_Compat_Notification_Info_Media sits near
	 * the end, yet its value falls between Info and Line2. Lookups go by name, so declaration
	 * order has no effect.
	 */
	public static final class style {

		public static final int TextAppearance_Compat_Notification = 2131821025;
		public static final int TextAppearance_Compat_Notification_Info = 2131821026;
		
		public static final int TextAppearance_Compat_Notification_Line2 = 2131821028;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131821029;
		public static final int TextAppearance_Compat_Notification_Media = 2131821030;
		public static final int TextAppearance_Compat_Notification_Time = 2131821031;
		
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131821032;
		public static final int TextAppearance_Compat_Notification_Title = 2131821033;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131821034;
		public static final int Widget_Compat_NotificationActionContainer = 2131821152;
		public static final int Widget_Compat_NotificationActionText = 2131821153;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131821027;
		public static final int Widget_Support_CoordinatorLayout = 2131821166;
	}
	
	/**
	 * Holds a single boolean identifier.
	 */
	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 2131034112;

	}
	/**
	 * The styleable arrays below reference several of these attributes by name, so renaming one
	 * here also means updating those arrays.
	 */
	public static final class attr {
		public static final int coordinatorLayoutStyle = 2130968713;
		public static final int keylines = 2130968817;
		public static final int statusBarBackground = 2130968989;
		public static final int layout_behavior = 2130968824;
		public static final int layout_anchor = 2130968822;
		public static final int layout_keyline = 2130968829;
		public static final int layout_anchorGravity = 2130968823;
		public static final int layout_dodgeInsetEdges = 2130968827;
		public static final int layout_insetEdge = 2130968828;
		public static final int font = 2130968757;
		public static final int fontProviderAuthority = 2130968759;
		public static final int fontProviderCerts = 2130968760;
		public static final int fontProviderFetchStrategy = 2130968761;
		public static final int fontProviderFetchTimeout = 2130968762;
		public static final int fontProviderPackage = 2130968763;
		public static final int fontProviderQuery = 2130968764;
		public static final int fontStyle = 2130968765;
		public static final int fontWeight = 2130968766;
	}
	
	/**
	 * Each int array is paired with constants that give every attribute's index in that array. An
	 * index constant must match the array position, or a lookup by that index reads a different
	 * attribute.
	 */
	public static final class styleable {
		
		/**
		 * Six provider attributes, in the order that index constants 0 to 5 below assume.
		 */
		public static final int[] FontFamily = {
            PdfPreviewPreparer.attr.fontProviderAuthority,
            PdfPreviewPreparer.attr.fontProviderCerts,
            PdfPreviewPreparer.attr.fontProviderFetchStrategy,
            PdfPreviewPreparer.attr.fontProviderFetchTimeout,
            PdfPreviewPreparer.attr.fontProviderPackage,
            PdfPreviewPreparer.attr.fontProviderQuery
    };
   

    /**
     * Example: FontFamily[FontFamily_fontProviderFetchTimeout] is FontFamily[3], which is
     * attr.fontProviderFetchTimeout.
     */
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    
    /**
     * Three literal values come first at positions 0 to 2, followed by the attr constants at
     * positions 3 to 5.
     */
    public static final int[] FontFamilyFont = {
        16844082,
        16844083,
        16844095,
        PdfPreviewPreparer.attr.font,
        PdfPreviewPreparer.attr.fontStyle,
        PdfPreviewPreparer.attr.fontWeight
    };
    /**
     * Positions 0 to 2 point at the literal entries, and 3 to 5 at attr.font, attr.fontStyle and
     * attr.fontWeight.
     */
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;
    
    
    /**
     * Two entries: keylines at position 0 and statusBarBackground at position 1.
     */
    public static final int[] CoordinatorLayout = {
        PdfPreviewPreparer.attr.keylines,
        PdfPreviewPreparer.attr.statusBarBackground
    };

    /**
     * Declaration order differs from array order; only the values count, 1 for statusBarBackground
     * and 0 for keylines.
     */
    public static final int CoordinatorLayout_statusBarBackground = 1;
    public static final int CoordinatorLayout_keylines = 0;
    
    /**
     * The platform layout_gravity attribute comes first, so the library attributes begin at
     * position 1.
     */
    public static final int[] CoordinatorLayout_Layout = {
        android.R.attr.layout_gravity,
        PdfPreviewPreparer.attr.layout_anchor,
        PdfPreviewPreparer.attr.layout_anchorGravity,
        PdfPreviewPreparer.attr.layout_behavior,
        PdfPreviewPreparer.attr.layout_dodgeInsetEdges,
        PdfPreviewPreparer.attr.layout_insetEdge,
        PdfPreviewPreparer.attr.layout_keyline
    };
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;
    /**
     * Index 0 is android.R.attr.layout_gravity, declared last here but first in the array.
     */
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    
	}
}
