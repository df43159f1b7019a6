// Stand-in for Baidu Map SDK's ReverseGeoCodeResult: an address with its parts and point.
package com.baidu.mapapi.search.geocode;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {
    /**
     * Nothing in this stub sets these fields, so every getter returns null. In the Baidu SDK the
     * search fills them from the service's response.
     */
    private String address;
    private AddressComponent addressDetail;
    private LatLng location;

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public LatLng getLocation() {
        return location;
    }

    public static class AddressComponent implements Parcelable {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;

        public AddressComponent() {
        }

        protected AddressComponent(Parcel in) {
            province = in.readString();
            city = in.readString();
            district = in.readString();
            street = in.readString();
            streetNumber = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(province);
            dest.writeString(city);
            dest.writeString(district);
            dest.writeString(street);
            dest.writeString(streetNumber);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
            @Override
            public AddressComponent createFromParcel(Parcel in) {
                return new AddressComponent(in);
            }

            @Override
            public AddressComponent[] newArray(int size) {
                return new AddressComponent[size];
            }
        };
    }
}
