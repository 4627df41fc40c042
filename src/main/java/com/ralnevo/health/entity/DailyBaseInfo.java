/*
 * Carries one day's energy and weight summary as ten private String properties with plain getters
 * and setters. The class does no arithmetic, so hasReduce, total_sport, total_food and the weight
 * values are not derived from one another here. Whoever fills the object must keep them
 * consistent.
 */
package com.ralnevo.health.entity;

public class DailyBaseInfo {
	/*
	    bmr : 基础代谢
		need : 推荐摄入量
		sport_num : 运动消耗
		total_sport : 总共消耗
		total_food : 总共摄入
		day : 第几天
		hasReduce: 减少了多少热量
		weight: 体重
		newweight: 减少了多少体重
		haveweight: 现在还剩多少体重
	     */
		private String bmr;//基础代谢
		private String need;//推荐摄入
		private String  hasReduce;
		private String total_sport;//总共消耗
		private String total_food;//总共摄入
		/**
		 * day is text, so moving to the next day means parsing it, for example "7" to 8, and
		 * writing the result back.
		 */
		private String day;//第几天
		private String weight;
		private String newweight;
		private String sport_num;
		/**
		 * haveweight and newweight are distinct properties, and setting one updates neither the
		 * other nor weight.
		 */
		private String haveweight;
		
		public String getBmr() {
			return bmr;
		}
		public void setBmr(String bmr) {
			this.bmr = bmr;
		}
		
		public String getNeed() {
			return need;
		}
		public void setNeed(String need) {
			this.need = need;
		}
		public String getSport_num() {
			return sport_num;
		}
		public void setSport_num(String sport_num) {
			this.sport_num = sport_num;
		}
		
		public String getHaveweight() {
			return haveweight;
		}
		public void setHaveweight(String haveweight) {
			this.haveweight = haveweight;
		}
		public String getHasReduce() {
			return hasReduce;
		}
		public void setHasReduce(String hasReduce) {
			this.hasReduce = hasReduce;
		}
		public String getWeight() {
			return weight;
		}
		public String getNewweight() {
			return newweight;
		}
		public String getDay() {
			return day;
		}
		public String getTotal_sport() {
			return total_sport;
		}
		public String getTotal_food() {
			return total_food;
		}
		public void setWeight(String weight) {
			this.weight = weight;
		}
		public void setNewweight(String newweight) {
			this.newweight = newweight;
		}
		public void setDay(String day) {
			this.day = day;
		}
		
		public void setTotal_sport(String total_sport) {
			this.total_sport = total_sport;
		}
		public void setTotal_food(String total_food) {
			this.total_food = total_food;
		}
		

}
