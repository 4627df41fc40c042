/*
 * Pairs one Terminal with a list of Trend objects; both fields are public, and the list stays null
 * until assigned.
 */
package com.ralnevo.health.entity;

import java.util.List;

public class RecommendUserEntity {
    public Terminal terminal;
    public List<Trend> trends;

    public Terminal getTerminal() {
        return terminal;
    }

    public List<Trend> getTrends() {
        return trends;
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    public void setTrends(List<Trend> trends) {
        this.trends = trends;
    }
}
