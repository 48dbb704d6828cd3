/*
 * Holds the vote state of one item: two int flags (isVote, isVoted), a title, two counts and a
 * list of per-option entries. voteOptionNumber and optionCount are stored apart from the list, and
 * nothing here keeps them equal to its size. The six-argument constructor and the setters store
 * values exactly as given.
 */
package cn.weldanor.xuehuiyi.bean;

import java.util.List;

public class VoteBean {

    public int getIsVote() {
        return isVote;
    }

    @Override
    public String toString() {
        return "VoteBean{" +
                "isVote=" + isVote +
                ", voteTitle='" + voteTitle + '\'' +
                ", isVoted=" + isVoted +
                ", voteOptionNumber=" + voteOptionNumber +
                ", optionCount=" + optionCount +
                ", optionVoteBeans=" + optionVoteBeans +
                '}';
    }

    public String getVoteTitle() {
        return voteTitle;
    }

    public int getIsVoted() {
        return isVoted;
    }

    public int getVoteOptionNumber() {
        return voteOptionNumber;
    }

    public int getOptionCount() {
        return optionCount;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bean, and it is null
     * after the no-argument constructor.
     */
    public List<OptionVoteBean> getOptionVoteBeans() {
        return optionVoteBeans;
    }

    public void setIsVote(int isVote) {
        this.isVote = isVote;
    }

    public void setVoteTitle(String voteTitle) {
        this.voteTitle = voteTitle;
    }

    public void setIsVoted(int isVoted) {
        this.isVoted = isVoted;
    }

    public void setVoteOptionNumber(int voteOptionNumber) {
        this.voteOptionNumber = voteOptionNumber;
    }

    public void setOptionCount(int optionCount) {
        this.optionCount = optionCount;
    }

    /**
     * Stores the caller's list reference without copying; null is accepted.
     */
    public void setOptionVoteBeans(List<OptionVoteBean> optionVoteBeans) {
        this.optionVoteBeans = optionVoteBeans;
    }

    private int isVote;
    private String voteTitle;
    private int isVoted;
    private int voteOptionNumber;
    private int optionCount;
    private List<OptionVoteBean> optionVoteBeans;

    /**
     * The list argument is kept by reference, so later changes the caller makes to it show up in
     * this bean.
     */
    public VoteBean(int isVote, String voteTitle, int isVoted, int voteOptionNumber, int optionCount, List<OptionVoteBean> optionVoteBeans) {
        this.isVote = isVote;
        this.voteTitle = voteTitle;
        this.isVoted = isVoted;
        this.voteOptionNumber = voteOptionNumber;
        this.optionCount = optionCount;
        this.optionVoteBeans = optionVoteBeans;
    }

    /**
     * Leaves the list null and every int at 0, so callers must set the list before iterating it.
     */
    public VoteBean() {
    }
}
