package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (not served): a route's ends, city and bus strategy.
 */
public class RouteParaOption {
    public enum EBusStrategyType {
        bus_recommend_way, bus_time_first, bus_transfer_little, bus_walk_little, bus_no_subway
    }

    LatLng startPoint, endPoint;
    String startName, endName, cityName;
    EBusStrategyType busStrategyType;

    public RouteParaOption startPoint(LatLng point) {
        startPoint = point;
        return this;
    }

    public RouteParaOption endPoint(LatLng point) {
        endPoint = point;
        return this;
    }

    public RouteParaOption startName(String name) {
        startName = name;
        return this;
    }

    public RouteParaOption endName(String name) {
        endName = name;
        return this;
    }

    public RouteParaOption cityName(String name) {
        cityName = name;
        return this;
    }

    public RouteParaOption busStrategyType(EBusStrategyType type) {
        busStrategyType = type;
        return this;
    }
}
