package com.dm.zbar.android.scanner;

public final class R {
	public static final class id {
		public static final int camera_preview = 0x7f0900a2;
		public static final int tab_button_3 = 0x7f0900ab;
		public static final int cancelPhoto = 0x7f0900aa;
		public static final int textView10 = 0x7f0900a7;
		public static final int imageView9 = 0x7f0900a6;
		public static final int tabbar_actions = 0x7f0900a9;
	}
	public static final class layout {
		public static final int qr_layout_camera = 0x7f03005c;
	}
	public static final class string {
		public static final int app_name = 0x7f0b0014;
	}
	public static final class drawable {
		public static final int infy_blue_logo = 0x7f0200f3;
		public static final int flashlight = 0x7f0200d9;
		public static final int left_bottom_qr = 0x7f0200f7;
		public static final int right_bottom_qr = 0x7f020106;
		public static final int right_top_qr = 0x7f020107;
		public static final int left_top_qr = 0x7f0200f8;
	}
}
