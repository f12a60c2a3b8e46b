/*
 * Accumulates inject points and provider points, as returned by a scanner. The adders skip null
 * arguments and empty lists. add appends another container's points after the existing ones.
 */
package com.qualelio.ioc.panga.inject;

import java.util.ArrayList;
import java.util.List;

public class InjectProviderContainer {

    private List<InjectPoint> mInjectPointList;

    private List<ProviderPoint> mProviderPointList;

    public InjectProviderContainer() {
        mInjectPointList = new ArrayList<>();
        mProviderPointList = new ArrayList<>();
    }

    public void addInject(List<InjectPoint> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mInjectPointList.addAll(list);
    }

    public void addInject(InjectPoint point) {
        if (point == null) {
            return;
        }
        mInjectPointList.add(point);
    }

    public void addProvider(List<ProviderPoint> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mProviderPointList.addAll(list);
    }

    public void addProvider(ProviderPoint point) {
        if (point == null) {
            return;
        }
        mProviderPointList.add(point);
    }

    public void add(InjectProviderContainer container) {
        if (container == null) {
            return;
        }
        addInject(container.getInjectPointList());
        addProvider(container.getProviderPointList());
    }

    /**
     * Returns the internal list itself, not a copy, so caller changes alter this container.
     */
    public List<InjectPoint> getInjectPointList() {
        return mInjectPointList;
    }

    public List<ProviderPoint> getProviderPointList() {
        return mProviderPointList;
    }

    /**
     * Lists the inject points under one heading and the provider points under another, one per
     * line.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append("Inject Point:").append("\n");
        mInjectPointList.forEach(injectPoint -> builder.append(injectPoint.toString()).append("\n"));
        builder.append("\n");
        builder.append("Provider Point:").append("\n");
        mProviderPointList.forEach(providerPoint -> builder.append(providerPoint.toString()).append("\n"));
        return builder.toString();
    }
}
