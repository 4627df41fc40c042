/*
 * Holds one catalogue food with its energy value as text, through plain getters and setters.
 */
package com.ralnevo.health.entity;

/**
 * A food of the catalogue (sign/foodsList): calorie kcal per unit grams.
 */
public class FoodType {
    private String id;
    private String name;
    /**
     * calorie is per unit grams and both are text. For example, calorie 52 with unit 100 gives 52
     * × 50 / 100 = 26 kcal for 50 grams.
     */
    private String calorie;
    private String unit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
