// Stand-in for Baidu Location SDK's Address: the parts of a located address.
package com.baidu.location;

public class Address {
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public String streetNumber;
    public String address;
}
