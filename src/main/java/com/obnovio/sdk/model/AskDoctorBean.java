/*
 * Carries the ask-doctor submit reply and its nested DataBean between screens as a Parcelable.
 * Each class writes its fields in writeToParcel and reads them back in the same order in its
 * Parcel constructor. The CREATOR fields let Android rebuild both objects from an Intent extra.
 * The no-argument constructors leave the fields at their defaults for the JSON parser to fill.
 */
package com.obnovio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of the ask-doctor submit endpoints: status 1 ok, -2 timed out. It is passed on to
 * AskResultActivity as a Parcelable extra ("data"), so it must not also be Serializable.
 */
public class AskDoctorBean implements Parcelable {

    private int status;
    private String msg;
    private DataBean data;

    public AskDoctorBean() {
    }

    /**
     * Reads must follow writeToParcel's order exactly (int, string, parcelable). Any change to one
     * side has to be mirrored on the other, or fields shift and are misread.
     */
    protected AskDoctorBean(Parcel in) {
        status = in.readInt();
        msg = in.readString();
        // The DataBean class loader lets the nested object's CREATOR be found. A null data was
        // written as a null marker and comes back as null.
        data = in.readParcelable(DataBean.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the exact name CREATOR when unparceling.
     */
    public static final Creator<AskDoctorBean> CREATOR = new Creator<AskDoctorBean>() {
        @Override
        public AskDoctorBean createFromParcel(Parcel in) {
            return new AskDoctorBean(in);
        }

        @Override
        public AskDoctorBean[] newArray(int size) {
            return new AskDoctorBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are held in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(msg);
        // The caller's flags are passed down so the nested DataBean is written under the same
        // conditions.
        dest.writeParcelable(data, flags);
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The consultation: whether a doctor is online, the result code (200 accepted, 300 accepted
     * with a notice) and message, and the remaining and used ask quota with their texts.
     */
    public static class DataBean implements Parcelable {
        /**
         * Kept as an int flag rather than a boolean, matching the JSON value.
         */
        private int online;
        private int code;
        private String message;
        private String askNumDes;
        private int balanceNum;
        private int usedNum;
        private String addTypeDes;

        public DataBean() {
        }

        /**
         * The read order (int, int, string, string, int, int, string) must mirror writeToParcel
         * below.
         */
        protected DataBean(Parcel in) {
            online = in.readInt();
            code = in.readInt();
            message = in.readString();
            askNumDes = in.readString();
            balanceNum = in.readInt();
            usedNum = in.readInt();
            addTypeDes = in.readString();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Adding a field means appending it both here and in the Parcel constructor, at the same
         * position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(online);
            dest.writeInt(code);
            dest.writeString(message);
            dest.writeString(askNumDes);
            dest.writeInt(balanceNum);
            dest.writeInt(usedNum);
            dest.writeString(addTypeDes);
        }

        public int getOnline() {
            return online;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getAskNumDes() {
            return askNumDes;
        }

        public int getBalanceNum() {
            return balanceNum;
        }

        public int getUsedNum() {
            return usedNum;
        }

        public String getAddTypeDes() {
            return addTypeDes;
        }
    }
}
