/*
 * Nests the doctor-reply details: data holds questionInfo, with what the user asked and how they
 * felt, and doctorInfo, with the answer and who gave it. All fields are read-only strings filled
 * from the JSON by name. A key the server leaves out stays null, including whole nested objects,
 * so callers must check each level before reading.
 */
package com.obnovio.sdk.model;

/**
 * Reply of /btk/advice/doctorReply (its status and msg are checked through TestModel): the
 * user's question and the doctor's answer. An empty reply means no answer yet.
 */
public class ReplyDetailsResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null when the reply carries no questionInfo object.
         */
        private QuestionInfoBean questionInfo;
        /**
         * Doctor details arrive separately from the question and may be absent while no doctor has
         * answered.
         */
        private DoctorInfoBean doctorInfo;

        public QuestionInfoBean getQuestionInfo() {
            return questionInfo;
        }

        public DoctorInfoBean getDoctorInfo() {
            return doctorInfo;
        }

        public static class QuestionInfoBean {
            private String intentions;
            private String mood;
            private String question;
            /**
             * The time the question was asked, kept as the server's text with no parsing.
             */
            private String time;

            public String getIntentions() {
                return intentions;
            }

            public String getMood() {
                return mood;
            }

            public String getQuestion() {
                return question;
            }

            public String getTime() {
                return time;
            }
        }

        public static class DoctorInfoBean {
            /**
             * The answer text, checked for emptiness to tell whether the doctor has replied.
             */
            private String reply;
            private String headUrl;
            private String name;
            private String office;
            private String hospitalName;
            /**
             * The time of the reply, distinct from the question's time field and also kept as
             * unparsed text.
             */
            private String time;

            public String getReply() {
                return reply;
            }

            public String getHeadUrl() {
                return headUrl;
            }

            public String getName() {
                return name;
            }

            public String getOffice() {
                return office;
            }

            public String getHospitalName() {
                return hospitalName;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
