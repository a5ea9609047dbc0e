/*
 * Holds AdData, a record for one promoted app with its name, description, icon path and package
 * name, each defaulting to an empty string. It also keeps two static lists shared across screens,
 * one general and one for the exit screen. The static setters swap in the given list reference.
 */
package com.jalmevan.woman.salwar.suit;

import java.util.ArrayList;

public class TapToStartActivity {

	public static class AdData {
		String app_name = "";
		String app_desc = "";
		String app_icon = "";
		String package_name = "";

		/**
		 * Static lists live for the whole process and are shared by every caller of these
		 * accessors.
		 */
		public static ArrayList<AdData> arrAdData = new ArrayList<AdData>();
		public static ArrayList<AdData> arrAdDataExit = new ArrayList<AdData>();

		public static ArrayList<AdData> getArrAdData() {
			return arrAdData;
		}

		public static void setArrAdData(ArrayList<AdData> arrAdData) {
			AdData.arrAdData = arrAdData;
		}

		public static ArrayList<AdData> getArrAdDataExit() {
			return arrAdDataExit;
		}

		public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
			AdData.arrAdDataExit = arrAdDataExit;
		}

		public String getApp_desc() {
			return app_desc;
		}

		public String getApp_icon() {
			return app_icon;
		}

		public String getApp_name() {
			return app_name;
		}

		public String getPackage_name() {
			return package_name;
		}

		public void setApp_desc(String app_desc) {
			this.app_desc = app_desc;
		}

		public void setApp_icon(String app_icon) {
			this.app_icon = app_icon;
		}

		public void setApp_name(String app_name) {
			this.app_name = app_name;
		}

		public void setPackage_name(String package_name) {
			this.package_name = package_name;
		}
	}
}
