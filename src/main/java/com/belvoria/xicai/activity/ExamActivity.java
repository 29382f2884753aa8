/*
 * Runs an online exam in which questions load from the server once, the user answers them one at a
 * time and then submits them for a score. initData fetches the question list for the stored login,
 * renderAnswersContainer builds one numbered tile per question and seeds the answer maps, and
 * render shows the question at a given position. Checking an option records it under the question
 * id, in answer_pd or answer_dx, and under its position in answersMap, then advances after 500 ms.
 * Tiles, the previous/next buttons and horizontal swipes also call render. submit sends both
 * id-keyed maps as comma-separated lists, and while isSubmit is true the options are locked and
 * the correct answer is shown.
 */
package com.belvoria.xicai.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.h.android.utils.StringUtils;
import com.h.android.utils.UiUtils;
import com.h.android.utils.ViewUtils;
import com.h.android.utils.annotation.V;
import com.h.android.utils.widget.KJScrollView;
import com.belvoria.xicai.R;
import com.belvoria.xicai.util.JSONHandler;
import com.belvoria.xicai.util.NetUtils;

import io.vov.vitamio.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

public class ExamActivity extends XCActivity {

    /**
     * Question list from the server. It stays null until initData's request returns code 200, and
     * render and the listeners index into it without a null check.
     */
    private JSONArray array = null;

    /**
     * Both are URL-encoded values from the "msg" preferences, set in initData and reused in the
     * submit URL.
     */
    private String loginName;
    private String password;

    /**
     * Keyed by question position as a string ("0", "1", …) with the chosen option tag as value.
     * Its size is the number of answered questions, which drives the unanswered-count prompt and
     * the tile colours.
     */
    private Map<String, String> answersMap;
    /**
     * Maps each question position string to that question's true_answer, filled in
     * renderAnswersContainer.
     */
    private Map<String, String> correctAnswer;

    /**
     * Keyed by question id: questions with kc_type 0 go into answer_pd and all others into
     * answer_dx. Every id is seeded with "", so unanswered questions are still sent with an empty
     * answer.
     */
    private Map<String, String> answer_pd;
    private Map<String, String> answer_dx;

    /**
     * Position of the question on screen. render changes it only when the requested index is
     * inside the list.
     */
    private int topicIndex = 0;

    /**
     * isClick is false while code changes the radio checks, so the change listener ignores them.
     * isSubmit is true from the start of submit until the request fails or returns a non-200 code.
     */
    private boolean isClick = true;
    private boolean isSubmit = false;

    @V(R.id.w_header_back)
    private TextView back;
    @V(R.id.w_header_title)
    private TextView title;
    @V(R.id.w_header_submit)
    private TextView right;
    @V(R.id.a_exam_topic_container)
    private RadioGroup container;
    @V(R.id.a_exam_topicType)
    private TextView topicType;
    @V(R.id.a_exam_topicCount)
    private TextView topicCount;
    @V(R.id.a_exam_topic_name)
    private TextView topicName;
    @V(R.id.a_exam_answer_a)
    private RadioButton answer_a;
    @V(R.id.a_exam_answer_b)
    private RadioButton answer_b;
    @V(R.id.a_exam_answer_c)
    private RadioButton answer_c;
    @V(R.id.a_exam_answer_d)
    private RadioButton answer_d;
    @V(R.id.a_exam_scrollView)
    private KJScrollView a_exam_scrollView;
    @V(R.id.a_exam_topic_answers_scrollView)
    private HorizontalScrollView answerScrollView;
    @V(R.id.a_exam_topic_answers)
    private LinearLayout answersContainer;

    /**
     * Bound to the same view id as right, so both fields refer to the header's submit view.
     */
    @V(R.id.w_header_submit)
    private TextView submit;

    @V(R.id.but_next)
    private TextView but_next;
    @V(R.id.but_pre)
    private TextView but_pre;

    @V(R.id.a_exam_correct_answer)
    private TextView a_exam_correct_answer;

    @Override
    public void initWidget() {
        super.initWidget();
        submit.setText("交卷");
        answer_pd = new HashMap<>();
        answer_dx = new HashMap<>();
        answersMap = new HashMap<>();
        correctAnswer = new HashMap<>();

        title.setText("在线考试");
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        setContentView(R.layout.a_exam);
        ViewUtils.inject(this);
        getIntent();

    }

    @Override
    public void initListener() {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving asks for confirmation, and finish runs only from the dialog's confirm
                // button.
                UiUtils.dialog("要退出吗？", "您确定要退出当前考试吗？", ExamActivity.this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, null);
            }
        });

        container.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checks made by resetAnswer during render arrive here with isClick false, so
                // they neither record an answer nor trigger another advance.
                if (!isClick) {
                    return;
                }

                // After submission no answer is recorded, but the delayed advance below still
                // runs.
                if (!isSubmit) {
                    View view = group.findViewById(checkedId);
                    JSONObject itemObj = array.getJSONObject(topicIndex);

                    Map<String, String> useAnswer;
                    if (itemObj.getIntValue("kc_type") == 0) {
                        useAnswer = answer_pd;
                    } else {
                        useAnswer = answer_dx;
                    }

                    // The entry for this question id is replaced with the checked button's tag,
                    // which is one of "A" to "D".
                    useAnswer.remove(itemObj.getString("id"));
                    useAnswer.put(itemObj.getString("id"), view.getTag() + "");
                    // Example: choosing "B" on the third question stores "2" → "B" here and the
                    // question's id → "B" in its typed map.
                    answersMap.put(topicIndex + "", view.getTag() + "");
                }
                // Moves on 500 ms after a choice. isClick is held false during render so that
                // restoring the next question's checked option does not fire this listener again
                // and chain further advances.
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClick = false;
                        render(topicIndex + 1);
                        isClick = true;
                    }
                }, 500);

            }
        });

        // Every touch on the scroll view is fed to the detector. Returning false lets the scroll
        // view keep scrolling normally.
        final GestureDetector mGestureDetector = new GestureDetector(this, new MyGestureListener());
        a_exam_scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSubmit) {
                    UiUtils.showLong(ExamActivity.this, "请不要重复交卷");
                    return;
                }
                // Example: with 20 questions and 17 answered, the dialog reports 3 unanswered, and
                // submit runs only if the user confirms.
                if (answersMap.keySet().size() != array.size()) {
                    UiUtils.dialog("温馨提示：", "您还有" + (array.size() - answersMap.keySet().size()) + "道题尚未作答，是否继续交卷？", ExamActivity.this, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submit();
                        }
                    }, null);
                } else {
                    submit();
                }

            }
        });
        // render handles the end of the list by showing a toast and keeping the current question.
        but_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                render(topicIndex + 1);
            }
        });
        // render makes this button unclickable on the first question, so this handler is not
        // reached at index 0 by a click.
        but_pre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                render(topicIndex - 1);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back-key press is routed through the header back button, so the exit confirmation
        // appears instead of the activity closing at once. Every other key, and a back-key event
        // that is not ACTION_DOWN, falls through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    back.performClick();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initData() {
        // Uri.encode makes the stored name and password fit in the query string. Missing
        // preferences yield empty strings.
        loginName = Uri.encode(getSharedPreferences("msg", Activity.MODE_PRIVATE).getString("name", ""));
        password = Uri.encode(getSharedPreferences("msg", Activity.MODE_PRIVATE).getString("password", ""));
        String url = "http://app.exam-portal.example/api/app/xckj.asmx/Xckjw_User_Exam?username=" + loginName + "&userpassword=" + password + NetUtils.v;
        // the password is masked in the log output
        Log.i("tag", "--请求地址--" + url.replace("&userpassword=" + password, "&userpassword=***"));
        loadUrl(url, true, new JSONHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, content, jsonObject);
                // Any code other than 200 leaves array null and the screen without questions.
                if (200 != jsonObject.getIntValue("code")) {
                    return;
                }
                // The tiles must exist before render, because resetAnswer reads the tile at
                // topicIndex.
                array = jsonObject.getJSONArray("list");
                renderAnswersContainer();
                render(0);
                but_next.setVisibility(View.VISIBLE);
                but_pre.setVisibility(View.VISIBLE);
            }
        });
    }

    private void render(int index) {

        // Previous is disabled only at index 0. Next is disabled only when index equals the list
        // size, so on the last question Next stays active and leads to the completion toast.
        if (index == 0) {
            but_pre.setClickable(false);
            but_pre.setTextColor(Color.parseColor("#a6a6a6"));
        } else {
            but_pre.setClickable(true);
            but_pre.setTextColor(Color.parseColor("#0099FF"));
        }
        if (index == array.size()) {
            but_next.setClickable(false);
            but_next.setTextColor(Color.parseColor("#a6a6a6"));
        } else {
            but_next.setClickable(true);
            but_next.setTextColor(Color.parseColor("#0099FF"));
        }
        // Example: with 10 questions, pressing Next on index 9 calls render(10), which shows the
        // toast and returns without changing topicIndex, so question 10 stays visible.
        if (index >= array.size()) {

            UiUtils.showLong(ExamActivity.this, "您的全部答题完毕，检查无误后，请交卷！");
            return;
        }
        topicIndex = index;
        // itemCount is how many 50 dp slots fit across the screen. Example: a 360 dp wide screen
        // gives 360 / 50 = 7, so from the seventh question on, the tile strip scrolls to itemWidth
        // * index.
        int itemWidth = UiUtils.dp2px(ExamActivity.this, 50);
        int itemCount = UiUtils.getScreenWidth(ExamActivity.this) / itemWidth;

        if (index + 1 >= itemCount) {
            answerScrollView.scrollTo(itemWidth * index, 0);
        }

        JSONObject itemObj;

        topicCount.setText((index + 1) + "/" + array.size());
        itemObj = array.getJSONObject(index);

        Map<String, String> useAnswer;
        // The f_a value is shown after the title as the question's mark.
        double obtainedMarks = itemObj.getDoubleValue("f_a");
        if (itemObj.getIntValue("kc_type") == 0) {
            topicType.setText("判断题");
            useAnswer = answer_pd;
        } else {
            topicType.setText("单选题");
            useAnswer = answer_dx;
        }

        // Restores the option chosen earlier for this question, or "" if none was chosen.
        String tempSelectValue = "";
        if (useAnswer.containsKey(itemObj.getString("id"))) {
            tempSelectValue = useAnswer.get(itemObj.getString("id"));
        }
        // Suppresses the change listener while resetAnswer sets the checks.
        isClick = false;
        resetAnswer(tempSelectValue);
        isClick = true;
        topicType.setText("" + (itemObj.getIntValue("kc_type") == 0 ? "判断题" : "单选题"));
        topicName.setText((index + 1) + "." + itemObj.getString("title") + "——(" + obtainedMarks + "分)");

        // resetAnswer hides all four options first, so an option with empty text stays hidden. For
        // example, a judgment question may show only A and B.
        String ti_a = itemObj.getString("ti_a");
        String ti_b = itemObj.getString("ti_b");
        String ti_c = itemObj.getString("ti_c");
        String ti_d = itemObj.getString("ti_d");

        if (!StringUtils.isNullOrEmpty(ti_a)) {
            answer_a.setText(ti_a);
            answer_a.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isNullOrEmpty(ti_b)) {
            answer_b.setText(ti_b);
            answer_b.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isNullOrEmpty(ti_c)) {
            answer_c.setText(ti_c);
            answer_c.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isNullOrEmpty(ti_d)) {
            answer_d.setText(ti_d);
            answer_d.setVisibility(View.VISIBLE);
        }
        // The submit view becomes visible once at least one question has been answered.
        if (answersMap.keySet().size() > 0) {
            submit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one 48 dp tile per question, with its position as the tag and a click that renders
     * that question. In the same pass it fills correctAnswer and seeds the typed answer maps. Each
     * call appends tiles, so it runs once, after the list loads.
     */
    private void renderAnswersContainer() {
        TextView text;
        LinearLayout.LayoutParams params;
        int linesCount = array.size();
        JSONObject rowObj;
        int width = UiUtils.dp2px(ExamActivity.this, 48);
        int height = UiUtils.dp2px(ExamActivity.this, 48);

        int backColor = getResources().getColor(R.color.loading_1);
        int textColor = getResources().getColor(R.color.white);

        int margin = UiUtils.dp2px(ExamActivity.this, 1);
        View.OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                render(Integer.parseInt(v.getTag().toString()));
            }
        };
        for (int i = 0; i < linesCount; i++) {
            text = new TextView(ExamActivity.this);
            params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(0, 0, margin, 0);
            text.setLayoutParams(params);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(backColor);
            text.setTextColor(textColor);
            text.setText((i + 1) + "");
            text.setTag(i + "");
            rowObj = array.getJSONObject(i);
            correctAnswer.put(i + "", rowObj.getString("true_answer"));

            if (rowObj.getIntValue("kc_type") == 0) {
                answer_pd.put(rowObj.getString("id"), "");
            } else {
                answer_dx.put(rowObj.getString("id"), "");
            }
            text.setOnClickListener(clickListener);
            answersContainer.addView(text);

        }
    }

    /**
     * Recolours the tile strip, so answered tiles use loading_2, unanswered ones use loading_1 and
     * the current tile is white with black text. It then hides the options, checks the saved one,
     * locks the options after submission and prepares the correct-answer line.
     */
    private void resetAnswer(String currentValue) {
        View singleItem;

        int itemCount = answersContainer.getChildCount();

        for (int i = 0; i < itemCount; i++) {
            singleItem = answersContainer.getChildAt(i);

            int textColor = getResources().getColor(R.color.white);
            int backColor = getResources().getColor(R.color.loading_2);

            if (!answersMap.containsKey(i + "")) {
                textColor = getResources().getColor(R.color.white);
                backColor = getResources().getColor(R.color.loading_1);
            }

            singleItem.setBackgroundColor(backColor);
            ((TextView) singleItem).setTextColor(textColor);

        }

        // Uses topicIndex, so render must update it before calling this method.
        singleItem = answersContainer.getChildAt(topicIndex);
        singleItem.setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) singleItem).setTextColor(getResources().getColor(R.color.black));

        answer_a.setTag("A");
        answer_b.setTag("B");
        answer_c.setTag("C");
        answer_d.setTag("D");

        answer_a.setVisibility(View.GONE);
        answer_b.setVisibility(View.GONE);
        answer_c.setVisibility(View.GONE);
        answer_d.setVisibility(View.GONE);

        if ("A".equals(currentValue)) {
            answer_a.setChecked(true);
        } else if ("B".equals(currentValue)) {
            answer_b.setChecked(true);
        } else if ("C".equals(currentValue)) {
            answer_c.setChecked(true);
        } else {
            answer_d.setChecked(true);
        }
        Log.e(currentValue);
        // These four calls decide the final state: only the button whose tag equals currentValue
        // stays checked, and with "" none does.
        answer_a.setChecked("A".equals(currentValue));
        answer_b.setChecked("B".equals(currentValue));
        answer_c.setChecked("C".equals(currentValue));
        answer_d.setChecked("D".equals(currentValue));

        answer_a.setEnabled(!isSubmit);
        answer_b.setEnabled(!isSubmit);
        answer_c.setEnabled(!isSubmit);
        answer_d.setEnabled(!isSubmit);
        // The result line is visible only once the exam has been submitted.
        a_exam_correct_answer.setVisibility(isSubmit ? View.VISIBLE : View.GONE);
        // Example: a saved "B" against a true_answer of "B" gives "√" in green. Any other value,
        // including "", gives "×" in red.
        boolean isEqual = correctAnswer.get(topicIndex + "").equals(currentValue);
        String eq = isEqual ? "√" : "×";
        a_exam_correct_answer.setText(eq + "您的选择：" + currentValue + "。正确答案：" + correctAnswer.get(topicIndex + ""));
        Log.e(correctAnswer.get(topicIndex + ""));
        if (isEqual) {
            a_exam_correct_answer.setTextColor(getResources().getColor(R.color.green));
        } else {
            a_exam_correct_answer.setTextColor(getResources().getColor(R.color.red));
        }

    }

    /**
     * Marks the exam as submitted first, so a repeated tap gets the "do not resubmit" toast, and
     * then sends both answer maps.
     */
    private void submit() {
        Log.e("submit", "1");
        synchronized (ExamActivity.this) {

            Log.e("submit", "2");
            isSubmit = true;

            StringBuffer dx_answer;
            StringBuffer dx_answer_id;

            StringBuffer pd_answer;
            StringBuffer pd_answer_id;

            dx_answer = new StringBuffer();
            dx_answer_id = new StringBuffer();
            pd_answer = new StringBuffer();
            pd_answer_id = new StringBuffer();

            // Ids and answers are appended in the same pass over the keys, so the nth answer
            // belongs to the nth id. Example: entries 17 → "A" and 18 → "" give dx_answer_id
            // "17,18," and dx_answer "A,,", which are trimmed below to "17,18" and "A,".
            Iterator<String> iterator = answer_dx.keySet().iterator();
            while (iterator.hasNext()) {
                String tmp = iterator.next();
                dx_answer_id.append(tmp + ",");
                dx_answer.append(answer_dx.get(tmp) + ",");
            }
            Log.e("submit", "3");
            iterator = answer_pd.keySet().iterator();
            while (iterator.hasNext()) {
                String tmp = iterator.next();
                pd_answer_id.append(tmp + ",");
                pd_answer.append(answer_pd.get(tmp) + ",");
            }
            Log.e("submit", "4");

            Log.e("请求地址", "utl:1");
            // strip the trailing comma of each list; a list may be empty
            String url = "http://app.exam-portal.example/api/app/xckj.asmx/Xckjw_User_exam_add?username=" + loginName + "&userpassword=" + password
                    + "&dx_answer=" + (dx_answer.length() > 0 ? dx_answer.substring(0, dx_answer.length() - 1) : "")
                    + "&dx_answer_id=" + (dx_answer_id.length() > 0 ? dx_answer_id.substring(0, dx_answer_id.length() - 1) : "")
                    + "&pd_answer=" + (pd_answer.length() > 0 ? pd_answer.substring(0, pd_answer.length() - 1) : "")
                    + "&pd_answer_id=" + (pd_answer_id.length() > 0 ? pd_answer_id.substring(0, pd_answer_id.length() - 1) : "")
                    + NetUtils.v;
            // Logs the request with the password replaced by asterisks.
            Log.e("请求地址", "utl:" + url.replace("&userpassword=" + password, "&userpassword=***"));
            loadUrl(url, true, new JSONHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content, JSONObject jsonObject) {
                    super.onSuccess(statusCode, headers, content, jsonObject);
                    // On success, the nested list object holds the score in fenshu, and isHege "1"
                    // is reported as passed.
                    if (200 == jsonObject.getIntValue("code")) {
                        jsonObject = jsonObject.getJSONObject("list");

                        String message = "您的得分：" + jsonObject.getIntValue("fenshu");
                        message += "\n您" + (jsonObject.getString("isHege").equals("1") ? "已通过" : "尚未通过") + "本次考试";
                        UiUtils.dialog("考试得分", message, ExamActivity.this, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Once the score dialog is confirmed, the correct-answer line for
                                // the current question is shown, since isSubmit is still true
                                // here.
                                a_exam_correct_answer.setVisibility(isSubmit ? View.VISIBLE : View.GONE);
                            }
                        }, null);

                    } else {
                        // A non-200 reply clears the flag, so the user can submit again with the
                        // answers unchanged.
                        isSubmit = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    // A failed request also clears the flag, leaving the answers in place for
                    // another attempt.
                    isSubmit = false;
                }
            });
        }
    }

    /**
     * Turns horizontal swipes into question changes. onDown records the start x, onScroll marks a
     * direction once the finger has moved more than 120 px, and onFling acts on that mark.
     */
    private class MyGestureListener extends SimpleOnGestureListener {

        String tag = "";
        float oldX = 0;

        /**
         * 当手指在屏幕上按下时的回调方法。
         *
         * @see SimpleOnGestureListener#onDown(MotionEvent)
         */
        @Override
        public boolean onDown(MotionEvent e) {
            oldX = e.getX();
            tag = "";
            return super.onDown(e);
        }

        /**
         * 在手指滑向Touch屏幕时的回调方法。
         *
         * @param e1        Touch屏幕时ype为ACTION_DOWN的Motionevent。
         * @param e2        当前的Motionevent。
         * @param distanceX 这次回调距离上一次回调在X轴上所滑动的距离，这个距离并不一定准确。
         * @param distanceY 这次回调距离上一次回调在Y轴上所滑动的距离，这个距离并不一定准确。
         * @return 返回true表示这个事件已经处理完成了，而返回false表示这个事件将继续向外传播。
         * @see SimpleOnGestureListener#onScroll(MotionEvent, MotionEvent, float,float)
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // A move to the left of more than 120 px marks "+1". Example: a start at x 400 and a
            // current x of 250 is 150 px, which marks "+1".
            if (oldX - e2.getX() > 120) {
                tag = "+1";
                return true;
            }
            if (oldX - e2.getX() < -120) {
                tag = "-1";
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Nothing happens unless the gesture ends in a fling. "-1" goes back only when there
            // is a previous question, and for "+1" render itself handles the end of the list.
            if ("+1".equals(tag)) {
                render(topicIndex + 1);
                return true;
            } else if ("-1".equals(tag) && topicIndex > 0) {
                render(topicIndex - 1);
            }
            return true;
        }
    }

}
