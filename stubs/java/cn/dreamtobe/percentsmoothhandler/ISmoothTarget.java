// Stand-in for PercentSmoothHandler (not served by any registry here): a view showing a percent.
package cn.dreamtobe.percentsmoothhandler;

public interface ISmoothTarget {

    float getPercent();

    void setPercent(float percent);

    void setSmoothPercent(float percent);
}
