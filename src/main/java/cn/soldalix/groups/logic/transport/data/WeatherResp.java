/*
 * Maps the weather reply: the envelope plus one object with the weather text and the low and high
 * temperatures, all kept as strings.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Today's weather for the user's location. Field names match the payload keys.
 */
public class WeatherResp extends BaseResp {

    public WeatherInfo weather;

    /**
     * The weather text and the day's low and high temperatures.
     */
    public static class WeatherInfo {
        public String weather;
        public String temp_low;
        public String temp_high;
    }
}
