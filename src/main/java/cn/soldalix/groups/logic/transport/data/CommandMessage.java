/*
 * Builds a command for a classroom streaming box. The constructor always attaches a fresh
 * StreamInfo, so a caller sets only the arguments its command needs on data without first creating
 * it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

/**
 * A command sent to a classroom streaming box: its number and its data (JSON keys as the box
 * reads them).
 */
public class CommandMessage {

    public int cmd;

    public StreamInfo data;

    public CommandMessage(int cmd) {
        this.cmd = cmd;
        // data is never null after construction; the arguments in it start unset.
        this.data = new StreamInfo();
    }

    public static CommandMessage create(int cmd) {
        return new CommandMessage(cmd);
    }

    /**
     * The command's arguments; a command fills only the ones it needs.
     */
    public static class Data {
        /**
         * Boxed types, so an argument the command does not set stays null instead of a 0 the box
         * could read as a value.
         */
        public Integer stream_index;
        public String push_stream_url;
        public Long record_id;
        public Integer model;
        public Integer value;
        public String quality;
        public String local_file_url;
        public String local_stream_url;
        public Long place_id;
        /**
         * Several source streams, for commands that take a list rather than a single URL.
         */
        public ArrayList<String> stream_url_list;
    }

    /**
     * The data of a command as the console builds it when joining a place's streams.
     */
    public static class StreamInfo extends Data {
    }
}
