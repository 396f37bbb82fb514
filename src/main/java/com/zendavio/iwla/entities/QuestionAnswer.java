/*
 * Immutable answer to one numbered question for a reservation, with the answer stored as an int
 * code.
 */
package com.zendavio.iwla.entities;

public class QuestionAnswer {

    /**
     * Answer codes for yes and no. The constructor does not check that answer is one of them.
     */
    public static final int ANSWER_YES = 10;
    public static final int ANSWER_NO = 12;

    private int questionNo;
    private int answer;
    private int reservationId;

    public QuestionAnswer(int questionNo, int answer, int reservationId) {
        this.questionNo = questionNo;
        this.answer = answer;
        this.reservationId = reservationId;
    }

    public int getAnswer() {
        return answer;
    }

    public int getQuestionNo() {
        return questionNo;
    }

    public int getReservationId() {
        return reservationId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Identity is questionNo alone, so two answers to the same question are equal even with
        // different answers or reservation ids, and a hash set keeps only one of them. The hash is
        // 31 plus questionNo; for example, question 3 gives 34.
        result = prime * result + questionNo;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Mirrors hashCode by comparing only questionNo after the exact-class check.
        QuestionAnswer other = (QuestionAnswer) obj;
        if (questionNo != other.questionNo)
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("QuestionAnswer [questionNo=");
        builder.append(questionNo);
        builder.append(", answer=");
        builder.append(answer);
        builder.append(", reservationId=");
        builder.append(reservationId);
        builder.append("]");
        return builder.toString();
    }

}
