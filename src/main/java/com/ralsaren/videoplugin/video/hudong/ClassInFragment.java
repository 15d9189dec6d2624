/*
 * Shows an in-lesson question panel, records the options the learner taps, compares them with the
 * expected answer, plays a right or wrong result animation and then removes itself. The question
 * arrives as a HashMap that putData stores in the arguments. onCreate reads that map and starts a
 * countdown on mHandler. onActivityCreated then runs initView before initData, because initData
 * writes into the views that initView looks up. The answers list and the single flag link
 * selectOption to checkAnswer, and mHandler runs both the countdown and the delayed removal after
 * a commit.
 */
package com.ralsaren.videoplugin.video.hudong;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralsaren.videoplugin.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 课中互动答题Fragment的基类
 */
public class ClassInFragment extends Fragment implements View.OnClickListener {
    /**
     * Choice buttons A to D; a button's selected state shows whether its letter is in answers.
     */
    private ImageView optionA;
    private ImageView optionB;
    private ImageView optionC;
    private ImageView optionD;
    /**
     * True/false buttons; selectOption records them as "A" and "B", the same letters as the first
     * two choice buttons, so the expected answer for a judge question uses those letters.
     */
    private ImageView optionRight;
    private ImageView optionWrong;
    private ImageView commitButton;
    private long startTime;
    /**
     * Filled from msg in initData; the casts there need Integer values under the int keys and
     * String values under the others, and a missing int key throws on unboxing.
     */
    int type;
    int dotTimeLength;
    String typeName;
    int choiceCount;
    String answer;
    int questionTypeId;
    String questionTypeName;
    protected RelativeLayout answer_container;
    protected TextView answer_type;
    private RelativeLayout resultRight;
    private RelativeLayout resultWrong;
    private RelativeLayout hintLayout;
    /**
     * Raw map from the arguments key "msg"; it stays null when no arguments were set, and initData
     * then fails on msg.toString().
     */
    protected HashMap msg;
    private RelativeLayout tipLayout;
    private ImageView resultBgStart;
    private ImageView resultBgStart1;
    protected ImageView person;
    protected ImageView person_animator;
    private ImageView resultBg;
    private ImageView resultPerson;
    protected RelativeLayout rl_hudong_tip;
    private ImageView resultTip;
    private ImageView resultBgWrong;
    protected TextView tv_hudong_tip;
    private ImageView resultPersonWrong;
    private ImageView resultTipWrong;
    protected View view;

    /**
     * Stores msg as a Serializable under "msg" and returns the same fragment so the call can be
     * chained; call it before adding the fragment, since onCreate reads the arguments.
     */
    public static ClassInFragment putData(HashMap msg, ClassInFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView resultText;
    private TextView answerText;
    private LinearLayout judgeOptions;
    private LinearLayout chooseOptions;

    /**
     * Letters in tap order; checkAnswer sorts this list in place before comparing.
     */
    public LinkedList<String> answers = new LinkedList<>();
    String showContent;

    private Boolean single;
    /**
     * The chained assignment starts both flags at false; answerShow lets the entry animation run
     * only once, and single is reset by setQuestionType before the panel shows.
     */
    protected Boolean answerShow = single = false;

    /**
     * Seconds left before the fragment removes itself, whether or not the learner has answered.
     */
    protected int totalTime = 10;
    protected final int TIMER = 134;
    /**
     * Each TIMER message takes one second off totalTime and schedules the next one while time
     * remains; the first is sent from onCreate, so with 10 the tenth message, about ten seconds
     * after onCreate, brings it to 0 and calls finish. The no-argument Handler binds to the Looper
     * of the thread that creates the fragment.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIMER) {
                totalTime--;
                if (totalTime > 0) {
                    sendEmptyMessageDelayed(TIMER, 1000);
                } else {
                    finish();
                }
            }
        }
    };
    /**
     * Set only after the remove transaction is committed, so it stays false when finish ran while
     * detached.
     */
    public boolean isFinish = false;

    /**
     * 退出当前Fragment
     */
    public void finish() {
        // With no activity there is no FragmentManager, so nothing is removed and isFinish stays
        // false.
        if (getActivity()!=null){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            // Allowing state loss keeps the removal from throwing when it fires from a delayed
            // callback after the activity has saved its state.
            transaction.commitAllowingStateLoss();
            isFinish=true;
        }
    }

    /**
     * Slides the panel and the person image down by their own heights; visibility is left
     * unchanged.
     */
    protected void answerContainerHide() {
        bottomHide(answer_container, 500).start();
        bottomHide(person, 500).start();
    }

    protected void answerContainerShow() {
        if (!answerShow) {
            answerShow = true;
            // Posting waits until layout has run, so the heights and positions read by bottomShow
            // and positionAtoB are measured instead of 0.
            answer_container.post(new Runnable() {
                @Override
                public void run() {
                    bottomShow(answer_container, 500).start();
                    // The moving copy travels onto person's position, then hides itself and
                    // reveals person.
                    positionAtoB(person_animator, person, 500, 0, 0, true).start();
                }
            });
        }
    }

    /**
     * @return true为单选, false为多选
     */
    protected boolean isSingle() {
        // Only question type 34 allows more than one selection.
        return questionTypeId != 34;
    }

    /**
     * @return true为选择题, false为判断题
     */
    protected boolean isChoose() {
        // Only question type 36 uses the true/false buttons.
        return questionTypeId != 36;
    }

    /**
     * Sorting makes tap order irrelevant: taps C then A give [A, C], joined as "AC", which matches
     * only an expected answer of exactly "AC". An empty list gives "", but commit does not call
     * this with nothing selected.
     */
    protected boolean checkAnswer() {
        if (answers == null) return false;
        Collections.sort(answers);
        String choose = "";
        for (String an : answers) choose += an;
        return choose.equals(answer);
    }

    /**
     * The result overlay plays while the panel slides away. Removal follows after 3.5 s and is
     * posted on mHandler, so onDestroyView cancels it together with the countdown.
     */
    protected void commitData() {
        if (checkAnswer()) right();
        else wrong();

        answerContainerHide();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3500);
    }

    //UI组件----------------------
    protected final <T extends View>T findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * Every id below must exist in the inflated layout, or the listener calls throw; the result
     * overlays start hidden until right or wrong shows them.
     */
    protected void initView() {
        answer_container = findViewById(R.id.answer_container);
        person = findViewById(R.id.person);
        answer_type = findViewById(R.id.answer_type);
        person_animator = findViewById(R.id.person_animator);

        //答案选项
        chooseOptions = findViewById(R.id.option_container_choose);
        judgeOptions = findViewById(R.id.option_container_judge);
        optionA = findViewById(R.id.option_a);
        optionB = findViewById(R.id.option_b);
        optionC = findViewById(R.id.option_c);
        optionD = findViewById(R.id.option_d);
        optionRight = findViewById(R.id.option_right);
        optionWrong = findViewById(R.id.option_wrong);
        commitButton = findViewById(R.id.commit);
        optionA.setOnClickListener(this);
        optionB.setOnClickListener(this);
        optionC.setOnClickListener(this);
        optionD.setOnClickListener(this);
        optionRight.setOnClickListener(this);
        optionWrong.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        //答案结果界面组件
        resultRight = findViewById(R.id.result_right);
        resultWrong = findViewById(R.id.result_wrong);
        resultRight.setVisibility(View.GONE);
        resultWrong.setVisibility(View.GONE);

        //答案正确旋转动画
        resultBgStart = findViewById(R.id.result_bg_start);
        resultBgStart1 = findViewById(R.id.result_bg_start1);

        resultBg = findViewById(R.id.result_bg);
        resultPerson = findViewById(R.id.result_person);
        resultTip = findViewById(R.id.result_tip);
        //答案错误动画组件

        resultBgWrong = findViewById(R.id.result_bg_wrong);
        resultPersonWrong = findViewById(R.id.result_person_wrong);
        resultTipWrong = findViewById(R.id.result_tip_wrong);
        resultText = findViewById(R.id.tv_result);
        answerText = findViewById(R.id.tv_answer);
        rl_hudong_tip = findViewById(R.id.rl_hudong_tip);
        tv_hudong_tip = findViewById(R.id.tv_hudong_tip);
    }

    /**
     * Reads the question fields, then picks either the answer panel or the plain tip panel.
     */
    protected void initData() {
        Log.i("VideoPlugin", "msg=" + msg.toString());

        type = (int) msg.get("type");
        dotTimeLength = (int) msg.get("dot_time_length");
        typeName = (String) msg.get("type_name");
        choiceCount = (int) msg.get("choiceCount");
        answer = (String) msg.get("answer");
        questionTypeId = (int) msg.get("question_type");
        questionTypeName = (String) msg.get("question_type_name");
        showContent = (String) msg.get("showContent");
        // Types 18, 34 and 36 get the answer panel; any other id shows only the tip text from
        // showContent.
        if (questionTypeId == 18
                || questionTypeId == 34 || questionTypeId == 36) {//支持类型
            // Must run before any tap, because it sets single, which selectOption reads.
            setQuestionType(isSingle(), questionType().label);
            setOptionMode(isChoose());
            answerContainerShow();
        } else {
            showHudongTip();
        }


    }

    //----------------------UI组件

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so view is already inflated when initView searches it.
        super.onActivityCreated(savedInstanceState);
        startTime = new Date().getTime();
        initView();
        initData();

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.option_a) selectOption(v, "A");//选择题A
        else if (i == R.id.option_b) selectOption(v, "B");//选择题B
        else if (i == R.id.option_c) selectOption(v, "C");//选择题C
        else if (i == R.id.option_d) selectOption(v, "D");//选择题D
        else if (i == R.id.option_right) selectOption(v, "A");//判断题正确
        else if (i == R.id.option_wrong) selectOption(v, "B");//判断题错误
        else if (i == R.id.commit) commit();//提交
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("msg");
            if (serializable != null) msg = (HashMap) serializable;
        }

        // The countdown starts at creation, not when the panel becomes visible.
        mHandler.sendEmptyMessageDelayed(TIMER, 1000);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a recreated view keeps its previous
        // selections; with a null parent the root's XML layout params are ignored.
        if (view == null) view = inflater.inflate(R.layout.fragment_classin_hudong, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending countdown ticks and the delayed finish posted by commitData.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The overlay pops in through scaleQ while a three-second set turns the background 180
     * degrees, turns the two star layers 60 degrees in opposite directions and flickers their
     * alpha; the overlay hides when the set ends.
     */
    protected void right() {
        resultRight.setVisibility(View.VISIBLE);

        scaleQ(resultRight, 1000).start();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(resultBg, "rotation", 0f, 180f);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(resultBgStart, "rotation", 0f, 60f);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(resultBgStart1, "rotation", 0f, -60f);
        // The 17 alpha values are spread evenly over the set's 3000 ms, about 187.5 ms between
        // neighbouring values.
        ObjectAnimator objectAnimator11 = ObjectAnimator.ofFloat(resultBgStart, "alpha", 0.0f, 1f, 1f, 0f, 1f, 1f,0.0f, 1f, 1f,0.0f, 1f, 1f,0.0f, 1f, 1f,0.0f, 1f);
        ObjectAnimator objectAnimator12 = ObjectAnimator.ofFloat(resultBgStart1, "alpha", 0.0f, 1f, 1f, 0f, 1f, 1f,0.0f, 1f, 1f,0.0f, 1f, 1f,0.0f, 1f, 1f,0.0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.play(objectAnimator).with(objectAnimator1).with(objectAnimator2).with(objectAnimator11).with(objectAnimator12);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resultRight.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // A duration set on an AnimatorSet overrides each child animator's own duration.
        set.setDuration(3000);
        set.start();
    }

    /**
     * Shows the expected answer under a rotating background for 4 s, then hides the overlay.
     */
    protected void wrong() {
        String raw_answer = answer;
        resultWrong.setVisibility(View.VISIBLE);
        if (!isChoose()){
            // For judge questions the letters become symbols, so an expected "A" is shown as "√"
            // and "B" as "X".
            String replace = raw_answer.replace("A", "√").replace("B", "X");
            answerText.setText(replace);
        }else {
            answerText.setText(raw_answer);
        }
        scaleQ(resultWrong, 1000).start();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(resultBgWrong, "rotation", 0f, 180f);
        objectAnimator.setDuration(4000);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resultWrong.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * For choice questions, 3 options hide D and 2 options hide C and D; any other count leaves
     * all four visible, and nothing here makes a hidden option visible again.
     */
    private void setOptionMode(Boolean choose) {
        if (choose) {
            chooseOptions.setVisibility(View.VISIBLE);
            judgeOptions.setVisibility(View.GONE);
            if (questionType() != QuestionType.judge) {
                if (optionCount() == 3)
                    optionD.setVisibility(View.GONE);
                if (optionCount() == 2) {
                    optionC.setVisibility(View.GONE);
                    optionD.setVisibility(View.GONE);
                }
            }
        } else {
            chooseOptions.setVisibility(View.GONE);
            judgeOptions.setVisibility(View.VISIBLE);
        }
    }

    protected void setQuestionType(boolean single, String label) {
        this.single = single;
        answer_type.setText(typeName + "-" + label);
    }

    /**
     * Taps with nothing selected are ignored; disabling the button makes sure commitData runs only
     * once.
     */
    private void commit() {
        if (answers.size() > 0) {
            commitButton.setSelected(true);
            commitButton.setEnabled(false);
            commitData();
        }
    }

    /**
     * A second tap on a selected option deselects it and removes its letter. In single mode every
     * button and the list are cleared before the new selection, so at most one letter remains.
     */
    private void selectOption(View v, String answer) {
        if (v.isSelected()) {
            v.setSelected(false);
            answers.remove(answer);
        } else {
            if (single) {
                //单选，选中时将所有已经选中的设为false
                answers.clear();
                optionA.setSelected(false);
                optionB.setSelected(false);
                optionC.setSelected(false);
                optionD.setSelected(false);
                optionRight.setSelected(false);
                optionWrong.setSelected(false);
            }
            v.setSelected(true);
            answers.add(answer);
        }
    }

    /**
     * Same id rules as isSingle and isChoose: 36 is judge, 34 is multiple choice, anything else,
     * including 18, is single choice.
     */
    protected QuestionType questionType() {
        if (questionTypeId == 36) return QuestionType.judge;
        else if (questionTypeId == 34) return QuestionType.moreChoose;
        else return QuestionType.singleChoose;
    }

    protected int optionCount() {
        return choiceCount;
    }
    //----------------------UI组件

    //动画部分---------------------

    protected AnimatorSet positionAtoBParent(View vA, View vB, int duration) {
        return positionAtoBParent(vA, vB, duration, 0, 0);
    }

    /**
     * Adds the parent's left and top to the offsets, for a vB nested one level inside a container
     * that shares vA's coordinate frame.
     */
    protected AnimatorSet positionAtoBParent(View vA, View vB, int duration, float bx, float by) {
        View parent = (View) vB.getParent();
        return positionAtoB(vA, vB, duration, parent.getLeft() + bx, parent.getTop() + by, true);
    }

    protected AnimatorSet positionAtoBParent(View vA, View vB, int duration, float bx, float by, boolean hideA) {
        View parent = (View) vB.getParent();
        return positionAtoB(vA, vB, duration, parent.getLeft() + bx, parent.getTop() + by, hideA);
    }

    /**
     * Moves vA from its layout position so its top-left lands on vB's plus (bx, by); for example
     * vA left 10 and vB left 100 with bx 0 animate translationX from 0 to 90. The positions come
     * from layout, so both views must already be measured.
     */
    protected AnimatorSet positionAtoB(View vA, View vB, int duration, float bx, float by, final boolean hideA) {
        int l0 = vA.getLeft();
        int t0 = vA.getTop();

        int l1 = vB.getLeft();

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(vA, "translationY", 0, vB.getTop() + by - t0);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(vA, "translationX", 0, l1 + bx - l0);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(duration);
        animSet.play(anim3).with(anim2);
        // When hiding is requested, vA is shown at the start; at the end it turns INVISIBLE,
        // keeping its layout space, and vB is shown.
        if (hideA)
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    vA.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    vA.setVisibility(View.INVISIBLE);
                    vB.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        return animSet;
    }

    /**
     * Overshoot pop: the scale runs 0.3 to 1.2 to 0.9 to 1.0, each step taking a third of
     * duration, and the target is made visible when it starts.
     */
    protected AnimatorSet scaleQ(final View target, long duration) {

        ObjectAnimator oa1 = ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 1.2f, 0.9f, 1.0f);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 1.2f, 0.9f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.play(oa1).with(oa2);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(duration);
        return set;
    }

    /**
     * Plain linear scale from s1 to s2 that also makes the target visible when it starts.
     */
    protected AnimatorSet scale(final View target, long duration, float s1, float s2) {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(target, "scaleX", s1, s2);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(target, "scaleY", s1, s2);
        AnimatorSet set = new AnimatorSet();
        set.play(oa1).with(oa2);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(duration);
        return set;
    }

    protected ObjectAnimator bottomHide(final View target, long duration) {
        // Ends exactly one own height below its layout position; visibility is not changed.
        ObjectAnimator o = ObjectAnimator.ofFloat(target, "translationY", 0, target.getHeight());
        o.setDuration(duration);
        return o;
    }

    protected ObjectAnimator bottomShow(final View target, long duration) {
        // Starts below by height plus bottom, so a view 200 tall with bottom 600 begins 800 px
        // down and slides up to 0.
        ObjectAnimator o = ObjectAnimator.ofFloat(target, "translationY", target.getHeight() + target.getBottom(), 0);
        o.setDuration(duration);
        o.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return o;
    }

    protected void showHudongTip() {
        rl_hudong_tip.setVisibility(View.VISIBLE);
        // Appending "" makes a null showContent display as the text "null".
        tv_hudong_tip.setText(showContent+"");
    }

    protected ObjectAnimator topHide(final View target, long duration) {
        // Upward twin of bottomHide, ending one own height above.
        ObjectAnimator o = ObjectAnimator.ofFloat(target, "translationY", 0, -target.getHeight());
        o.setDuration(duration);
        return o;
    }

    protected ObjectAnimator topShow(final View target, long duration) {
        // Slides down from one own height above into place and makes the target visible at the
        // start.
        ObjectAnimator o = ObjectAnimator.ofFloat(target, "translationY", -target.getHeight(), 0);
        o.setDuration(duration);
        o.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return o;
    }

    /**
     * Counts from 0 up to num with deceleration; DecimalFormat(".0") keeps one decimal and drops a
     * leading zero, so 0.5 shows ".5" and 12.34 shows "12.3", while exactly 0 shows "0"; picture
     * is appended as a suffix.
     */
    protected ValueAnimator numGrow(final TextView tv, float num, long duration, final String picture) {
        ValueAnimator va = ValueAnimator.ofFloat(num);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float s = (Float) animation.getAnimatedValue();
                String s1;
                if (s != 0)
                    s1 = new DecimalFormat(".0").format(s);
                else s1 = "0";
                tv.setText(s1 + picture);
            }
        });
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(duration);
        return va;
    }

    /**
     * Integer version that counts from 0 to num without a suffix.
     */
    protected ValueAnimator numGrow(final TextView tv, int num, long duration) {
        ValueAnimator va = ValueAnimator.ofInt(num);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int ss = (int) animation.getAnimatedValue();
                tv.setText("" + ss);
            }
        });
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(duration);
        return va;
    }
    //----------------------动画部分
}
