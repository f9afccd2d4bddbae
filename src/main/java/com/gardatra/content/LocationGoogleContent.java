/*
 * Holds a nested location reply: the outer object points to a Location, which points to an Address
 * holding region, city and county strings. Both links start null, so reading a city takes two null
 * checks, first on getLocation() and then on getAddress().
 */
package com.gardatra.content;

/**
 * Geolocation reply; it does not extend BaseContent.
 */
public class LocationGoogleContent {
	private Location location = null;

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public static class Location {
		private Address address = null;

		public Address getAddress() {
			return address;
		}

		public void setAddress(Address address) {
			this.address = address;
		}
	}

	/**
	 * Address parts start as "", so a part that was never set reads as empty rather than null.
	 */
	public static class Address {
		private String region = "";
		private String city = "";
		private String county = "";

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCounty() {
			return county;
		}

		public void setCounty(String county) {
			this.county = county;
		}
	}
}
