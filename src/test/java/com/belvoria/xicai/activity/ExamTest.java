/*
 * Drives the exam screen for a logged-in user against the local API server: five questions with 20
 * points each, answering that moves on after half a second, moving with buttons and horizontal
 * swipes, submitting with a confirmation for unanswered questions, the score dialog, and a review
 * mode after submission. passWithFullMarks is also called from ActivationTest right after a login
 * there, so it takes its user from the prefs and not from loggedIn.
 */
package com.belvoria.xicai.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvoria.xicai.AppTest;
import com.belvoria.xicai.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamTest extends AppTest {

    private static String text(ExamActivity exam, int id) {
        return ((TextView) exam.findViewById(id)).getText().toString();
    }

    /** chooses an answer; the exam moves on half a second later */
    private static void answer(ExamActivity exam, int id) {
        exam.findViewById(id).performClick();
        // The move to the next question is posted with a delay, so the looper's clock is advanced
        // 500 ms to run it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** 交卷, confirming when asked; the score dialog's text */
    private static String submit(ExamActivity exam) {
        exam.findViewById(R.id.w_header_submit).performClick();
        waitLoaded();
        // With questions left unanswered, the first alert is a confirmation, and its left button
        // submits. Otherwise the first alert is already the score.
        if (texts(alert()).startsWith("温馨提示")) {
            alert().getLeftButton().performClick();
            waitLoaded();
        }
        // All visible texts of the score dialog, one per line, including its two buttons.
        return texts(alert());
    }

    /** after a login (the prefs hold the user), answers every question right and submits */
    public static String passWithFullMarks() {
        ExamActivity exam = start(ExamActivity.class, new Intent());
        // The correct answers in question order. Five right answers give 5 × 20 = 100 points.
        for (int id : new int[]{R.id.a_exam_answer_a, R.id.a_exam_answer_b, R.id.a_exam_answer_d, R.id.a_exam_answer_a, R.id.a_exam_answer_b}) {
            answer(exam, id);
        }
        return submit(exam);
    }

    @Test
    public void answeringNavigatingSubmittingAndReview() throws Exception {
        ExamActivity exam = start(ExamActivity.class, loggedIn());
        LinearLayout sheet = exam.findViewById(R.id.a_exam_topic_answers);
        // The answer sheet has one child per question.
        assertEquals(5, sheet.getChildCount());
        // The first question is a true/false question with only two options, so option C is
        // hidden. Submit stays hidden until some question has an answer.
        assertEquals("判断题 1/5 1.会计人员每年应当参加继续教育。——(20.0分)",
                text(exam, R.id.a_exam_topicType) + " " + text(exam, R.id.a_exam_topicCount) + " " + text(exam, R.id.a_exam_topic_name));
        assertEquals("正确", text(exam, R.id.a_exam_answer_a));
        assertEquals(View.GONE, exam.findViewById(R.id.a_exam_answer_c).getVisibility());
        assertEquals(View.GONE, exam.findViewById(R.id.w_header_submit).getVisibility());

        answer(exam, R.id.a_exam_answer_a);
        assertEquals("2/5", text(exam, R.id.a_exam_topicCount));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.w_header_submit).getVisibility());
        // Going back to question 1 shows its saved answer, and moving on to question 2 shows that
        // question unanswered.
        exam.findViewById(R.id.but_pre).performClick();
        assertTrue(((RadioButton) exam.findViewById(R.id.a_exam_answer_a)).isChecked());
        exam.findViewById(R.id.but_next).performClick();
        assertFalse(((RadioButton) exam.findViewById(R.id.a_exam_answer_a)).isChecked());

        // swipe left: the next question
        View scroll = exam.findViewById(R.id.a_exam_scrollView);
        // A drag from x=400 to x=100 with y fixed at 300 is a leftward horizontal swipe and moves
        // to question 3.
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals("单选题 3/5", text(exam, R.id.a_exam_topicType) + " " + text(exam, R.id.a_exam_topicCount));
        assertEquals("历史成本", text(exam, R.id.a_exam_answer_d));
        // a later vertical fling stays on the question
        scroll.dispatchTouchEvent(MotionEvent.obtain(t + 60, t + 60, MotionEvent.ACTION_DOWN, 200, 500, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t + 60, t + 80, MotionEvent.ACTION_MOVE, 200, 300, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t + 60, t + 100, MotionEvent.ACTION_UP, 200, 100, 0));
        assertEquals("3/5", text(exam, R.id.a_exam_topicCount));
        // Questions 1 and 3 are now answered, so 3 of the 5 are still open.
        answer(exam, R.id.a_exam_answer_d);

        exam.findViewById(R.id.w_header_submit).performClick();
        assertTrue(texts(alert()).contains("您还有3道题尚未作答，是否继续交卷？"));
        // a refused submission can be submitted again
        Field password = ExamActivity.class.getDeclaredField("password");
        password.setAccessible(true);
        password.set(exam, "654321");
        alert().getLeftButton().performClick();
        waitLoaded();
        password.set(exam, "123456");
        // Two right answers at 20 points each give 40, below the pass mark.
        assertEquals("考试得分\n您的得分：40\n您尚未通过本次考试\n确定\n取消\n", submit(exam));
        // Closing the score dialog leaves the exam in review mode.
        alert().getLeftButton().performClick();

        // Answering question 3 had moved the exam to question 4, so one step back is question 3.
        // It is marked √ with the chosen and the correct letter, and its options are disabled.
        exam.findViewById(R.id.but_pre).performClick();
        assertEquals("√您的选择：D。正确答案：D", text(exam, R.id.a_exam_correct_answer));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.a_exam_correct_answer).getVisibility());
        assertFalse(exam.findViewById(R.id.a_exam_answer_a).isEnabled());
        // Question 2 was never answered: it is marked × with an empty choice.
        exam.findViewById(R.id.but_pre).performClick();
        assertEquals("×您的选择：。正确答案：B", text(exam, R.id.a_exam_correct_answer));

        exam.findViewById(R.id.w_header_submit).performClick();
        // A second submission after scoring is refused with a toast.
        assertEquals("请不要重复交卷", toast());
    }

    @Test
    public void backAsksBeforeLeaving() {
        ExamActivity exam = start(ExamActivity.class, loggedIn());
        // The back key and the header back button both ask first. The right button keeps the exam
        // open, and the left one leaves it.
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(texts(alert()).contains("您确定要退出当前考试吗？"));
        alert().getRightButton().performClick();
        assertFalse(exam.isFinishing());
        exam.findViewById(R.id.w_header_back).performClick();
        alert().getLeftButton().performClick();
        assertTrue(exam.isFinishing());
    }
}
