/*
 * Plain data holder that pairs a vote option's text with its vote count; both are strings, and the
 * no-argument constructor leaves both null.
 */
package cn.weldanor.xuehuiyi.bean;

public class OptionVoteBean {
    /**
     * The count is kept as text, so arithmetic on it needs parsing first.
     */
    private String voteNumber;

    @Override
    public String toString() {
        return "OptionVoteBean{" +
                "voteNumber='" + voteNumber + '\'' +
                ", option='" + option + '\'' +
                '}';
    }

    public String getVoteNumber() {
        return voteNumber;
    }

    public void setVoteNumber(String voteNumber) {
        this.voteNumber = voteNumber;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    private String option;

    public OptionVoteBean(String voteNumber, String option) {
        this.voteNumber = voteNumber;
        this.option = option;
    }

    public OptionVoteBean() {
    }
}
