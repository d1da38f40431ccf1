package me.panpf.pagerid;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int pi_allowWidthFull = 0x7f0302c8;

    public static final int pi_bottomLineColor = 0x7f0302c9;

    public static final int pi_bottomLineHeight = 0x7f0302ca;

    public static final int pi_disableTensileSlidingBlock = 0x7f0302cb;

    public static final int pi_disableViewPager = 0x7f0302cc;

    public static final int pi_slidingBlock = 0x7f0302cd;

    private attr() {
    }
  }

  public static final class styleable {
    public static final int[] PagerIndicator = {
        0x7f0302c8, 0x7f0302c9, 0x7f0302ca, 0x7f0302cb, 0x7f0302cc, 0x7f0302cd
    };

    public static final int PagerIndicator_pi_allowWidthFull = 0;

    public static final int PagerIndicator_pi_bottomLineColor = 1;

    public static final int PagerIndicator_pi_bottomLineHeight = 2;

    public static final int PagerIndicator_pi_disableTensileSlidingBlock = 3;

    public static final int PagerIndicator_pi_disableViewPager = 4;

    public static final int PagerIndicator_pi_slidingBlock = 5;

    private styleable() {
    }
  }
}
