/*
 * Builds all of its state once in connect, from tab-separated lines whose first field picks the
 * record kind (lines that are blank or start with # are skipped, and unknown kinds are ignored),
 * and then only changes that state in memory. A backup run takes the selected files of included
 * categories whose size matches no stored version, and a daemon timer ticks each second, advancing
 * the processed byte count by the transfer speed. Each tick completes files in map order,
 * recording a version, a log entry and the bytes added to the current device. The public methods
 * synchronize on the instance and call the change listener after changing state.
 */
package com.ralvotec.service;

import com.ralvotec.model.BackupEvent;
import com.ralvotec.model.BackupSchedule;
import com.ralvotec.model.Category;
import com.ralvotec.model.CategoryBackupSetFile;
import com.ralvotec.model.DeviceInfo;
import com.ralvotec.model.DeviceSummary;
import com.ralvotec.model.LocalRoot;
import com.ralvotec.model.LogRecord;
import com.ralvotec.model.QuotaAccountInfo;
import com.ralvotec.model.QuotaImpact;
import com.ralvotec.model.RestoreItem;
import com.ralvotec.model.TransferSpeed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import util.time.Durations;

/**
 * Stands in for the FileHopper local service, which is not part of this repository.
 * It is not a backup engine: it sends nothing anywhere and keeps its state in memory,
 * read at start from its data file.
 */
public class LocalService {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private record Version(long bytes, long time) {
    }

    private final List<DeviceInfo> devices = new ArrayList<>();
    private final Map<String, String> categories = new LinkedHashMap<>();
    private final Set<String> included = new HashSet<>();
    private final List<CategoryBackupSetFile> files = new ArrayList<>();
    private final Map<String, List<Version>> versions = new LinkedHashMap<>();
    private final List<LogRecord> backupLogs = new ArrayList<>();
    private final List<LogRecord> restoreLogs = new ArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Local service backup");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Runnable listener;
    private long quota;
    private boolean continuous;
    private long backupTime;
    private TransferSpeed speed = TransferSpeed.DEFAULT;
    private Map<String, Long> running;
    private ScheduledFuture<?> ticks;
    private long processed;
    private int done;
    private long resumeAt;

    private LocalService() {
    }

    public static LocalService connect(File dataFile) throws IOException {
        List<String> lines;
        try {
            lines = Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IOException("Cannot reach the local service: cannot read " + dataFile.getPath(), e);
        }
        LocalService service = new LocalService();
        for (String line : lines) {
            if (!line.isBlank() && !line.startsWith("#")) {
                service.read(line.stripTrailing().split("\t"));
            }
        }
        return service;
    }

    private void read(String[] f) {
        switch (f[0]) {
            case "quota" -> quota = Long.parseLong(f[1]);
            case "schedule" -> {
                continuous = f[1].equals("continuous");
                backupTime = continuous ? 0 : LocalTime.parse(f[1]).toSecondOfDay() * Durations.SECOND.toMillis();
            }
            case "device" -> devices.add(new DeviceInfo(f[1], Long.parseLong(f[2]), time(f[3]),
                    flag(f, 4, "current"), flag(f, 4, "folder"), false));
            case "category" -> {
                categories.put(f[1], f[2]);
                if (flag(f, 3, "included")) {
                    included.add(f[1]);
                }
            }
            case "file" -> {
                CategoryBackupSetFile file = new CategoryBackupSetFile(path(f[2]), f[1], Long.parseLong(f[3]), true);
                file.selectedProperty().addListener((observable, was, is) -> tell());
                files.add(file);
            }
            case "version" -> versions.computeIfAbsent(path(f[1]), path -> new ArrayList<>())
                    .add(new Version(Long.parseLong(f[2]), time(f[3])));
            case "log" -> (f[1].equals("backup") ? backupLogs : restoreLogs).add(
                    log(time(f[2]), path(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5]), Long.parseLong(f[6])));
        }
    }

    public synchronized void setChangeListener(Runnable listener) {
        this.listener = listener;
    }

    public synchronized BackupEvent getBackupEvent() {
        long now = System.currentTimeMillis();
        long remaining = running == null || speed == TransferSpeed.UNLIMITED
                ? 0 : (total(running) - processed) * Durations.SECOND.toMillis() / speed.getSpeed();
        String currentFile = running == null ? null : running.keySet().stream().skip(done).findFirst().orElse(null);
        return new BackupEvent(current().getLastBackupTimestamp(), nextBackup(now), resumeAt, getQuotaImpact(),
                remaining, done, processed, currentFile, inProgress(), false, false);
    }

    public synchronized BackupSchedule getBackupSchedule() {
        return new BackupSchedule(continuous);
    }

    public synchronized long getBackupTime() {
        return backupTime;
    }

    public synchronized void setBackupTime(long millisOfDay) {
        backupTime = millisOfDay;
        continuous = false;
        tell();
    }

    public synchronized TransferSpeed getTransferSpeed() {
        return speed;
    }

    public synchronized void setTransferSpeed(TransferSpeed speed) {
        this.speed = speed;
        tell();
    }

    public synchronized Set<DeviceInfo> getDevices() {
        Set<DeviceInfo> set = new LinkedHashSet<>(devices);
        set.add(new DeviceInfo("Total", used(), devices.stream().mapToLong(DeviceInfo::getLastBackupTimestamp).max().orElse(0),
                false, false, true));
        return set;
    }

    public synchronized long getAccountQuota() {
        return quota;
    }

    public synchronized QuotaAccountInfo getQuotaAccountInfo() {
        Map<String, Long> usage = new LinkedHashMap<>();
        devices.forEach(device -> usage.put(device.getName(), device.getUsedStorage()));
        return new QuotaAccountInfo(used(), quota, usage);
    }

    public synchronized QuotaImpact getQuotaImpact() {
        Map<String, Long> selected = selectedSet();
        Map<String, Long> pending = pending(selected);
        long added = pending.entrySet().stream()
                .filter(file -> running == null || !running.containsKey(file.getKey()))
                .mapToLong(Map.Entry::getValue).sum();
        long removed = versions.entrySet().stream()
                .filter(file -> !selected.containsKey(file.getKey()))
                .mapToLong(file -> newest(file.getValue()).bytes()).sum();
        long upload = running == null ? 0 : total(running) - processed;
        return inProgress()
                ? new QuotaImpact(added, removed, upload, running.size(), total(running))
                : new QuotaImpact(added, removed, upload, pending.size(), total(pending));
    }

    public synchronized DeviceSummary getCurrentDevice() {
        DeviceInfo current = current();
        return new DeviceSummary(current.getName(), current.getUsedStorage(), true);
    }

    public synchronized List<Category> getCategories() {
        List<Category> list = new ArrayList<>();
        categories.forEach((name, cssClass) -> {
            LongSummaryStatistics held = files.stream().filter(file -> file.getCategoryName().equals(name))
                    .mapToLong(CategoryBackupSetFile::getSize).summaryStatistics();
            list.add(new Category(name, cssClass, held.getSum(), held.getCount()));
        });
        return list;
    }

    public synchronized boolean isIncluded(Category category) {
        return included.contains(category.getName());
    }

    public synchronized void removeCategory(Category category) {
        categories.remove(category.getName());
        included.remove(category.getName());
        files.removeIf(file -> file.getCategoryName().equals(category.getName()));
        tell();
    }

    public synchronized List<CategoryBackupSetFile> getBackupSetFiles() {
        return new ArrayList<>(files);
    }

    public synchronized List<RestoreItem> getRestoreChildren(RestoreItem parent) {
        Path base = parent.isVirtualRoot() ? null : Paths.get(parent.getLocalName());
        Set<Path> children = new LinkedHashSet<>();
        for (String name : versions.keySet()) {
            Path path = Paths.get(name);
            if (base == null) {
                children.add(path.getName(0));
            } else if (path.startsWith(base) && path.getNameCount() > base.getNameCount()) {
                children.add(base.resolve(path.getName(base.getNameCount())));
            }
        }
        List<RestoreItem> items = new ArrayList<>();
        children.forEach(child -> items.add(restoreItem(child)));
        return items;
    }

    public synchronized List<RestoreItem> searchRestoreFiles(String text) {
        String needle = text.toLowerCase(Locale.ROOT);
        List<RestoreItem> items = new ArrayList<>();
        for (String name : versions.keySet()) {
            Path path = Paths.get(name);
            if (path.getFileName().toString().toLowerCase(Locale.ROOT).contains(needle)) {
                items.add(restoreItem(path));
            }
        }
        return items;
    }

    public List<LocalRoot> getLocalChildren(LocalRoot parent) {
        List<LocalRoot> children = new ArrayList<>();
        if (parent.isDevice()) {
            FileSystems.getDefault().getRootDirectories().forEach(root -> children.add(new LocalRoot(root, false, 0)));
            return children;
        }
        try (Stream<Path> entries = Files.list(parent.getPath())) {
            entries.forEach(entry -> {
                boolean file = Files.isRegularFile(entry);
                children.add(new LocalRoot(entry, file, file ? entry.toFile().length() : 0));
            });
        } catch (IOException | UncheckedIOException e) {
            return new ArrayList<>();
        }
        return children;
    }

    public synchronized List<LogRecord> getBackupLogs() {
        return new ArrayList<>(backupLogs);
    }

    public synchronized List<LogRecord> getRestoreLogs() {
        return new ArrayList<>(restoreLogs);
    }

    public synchronized void backupNow() {
        if (running != null) {
            if (resumeAt == 0) {
                return;
            }
            resumeAt = 0;
        } else {
            Map<String, Long> pending = pending(selectedSet());
            if (pending.isEmpty()) {
                return;
            }
            running = pending;
            processed = 0;
            done = 0;
            ticks = timer.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
        }
        tell();
    }

    public synchronized void pause() {
        if (!inProgress()) {
            return;
        }
        long now = System.currentTimeMillis();
        resumeAt = continuous ? now + Duration.ofHours(1).toMillis() : nextBackup(now);
        tell();
    }

    public synchronized void deleteDevice(DeviceInfo device) {
        devices.removeIf(known -> known.getName().equals(device.getName()));
        tell();
    }

    private void tick() {
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (running == null || resumeAt > now) {
                return;
            }
            resumeAt = 0;
            long total = total(running);
            processed = total - processed <= speed.getSpeed() ? total : processed + speed.getSpeed();
            long end = 0;
            int index = 0;
            for (Map.Entry<String, Long> file : running.entrySet()) {
                end += file.getValue();
                if (index++ == done && end <= processed) {
                    complete(file.getKey(), file.getValue(), now);
                    done++;
                }
            }
            if (done == running.size()) {
                updateCurrent(0, now);
                running = null;
                processed = 0;
                done = 0;
                ticks.cancel(false);
            }
        }
        tell();
    }

    private void complete(String path, long bytes, long now) {
        boolean updated = versions.containsKey(path);
        versions.computeIfAbsent(path, key -> new ArrayList<>()).add(new Version(bytes, now));
        backupLogs.add(log(now, path, updated ? 2 : 1, bytes, LogRecord.ResultCode.SUCCESS.getCode()));
        updateCurrent(bytes, current().getLastBackupTimestamp());
    }

    private void updateCurrent(long addedBytes, long lastBackup) {
        DeviceInfo current = current();
        devices.set(devices.indexOf(current), new DeviceInfo(current.getName(), current.getUsedStorage() + addedBytes,
                lastBackup, true, current.isFileHopperFolder(), false));
    }

    private RestoreItem restoreItem(Path path) {
        String name = path.toString();
        String fileName = path.getFileName().toString();
        boolean deleted = !Files.exists(path);
        List<Version> own = versions.get(name);
        if (own != null) {
            List<RestoreItem> items = new ArrayList<>();
            own.stream().sorted(Comparator.comparingLong(Version::time).reversed()).forEach(version -> items.add(
                    new RestoreItem(fileName, name, name, version.time(), version.bytes(), List.of(), deleted, true, false)));
            RestoreItem newest = items.get(0);
            return new RestoreItem(fileName, name, name, newest.getTimestamp(), newest.getFileSize(), items, deleted, true, false);
        }
        long time = 0;
        long size = 0;
        for (Map.Entry<String, List<Version>> file : versions.entrySet()) {
            if (Paths.get(file.getKey()).startsWith(path)) {
                Version newest = newest(file.getValue());
                time = Math.max(time, newest.time());
                size += newest.bytes();
            }
        }
        return new RestoreItem(fileName, name, name, time, size, List.of(), deleted, false, false);
    }

    private Map<String, Long> selectedSet() {
        Map<String, Long> selected = new LinkedHashMap<>();
        for (CategoryBackupSetFile file : files) {
            if (file.selectedProperty().get() && included.contains(file.getCategoryName())) {
                selected.putIfAbsent(file.getPath(), file.getSize());
            }
        }
        return selected;
    }

    private Map<String, Long> pending(Map<String, Long> selected) {
        Map<String, Long> pending = new LinkedHashMap<>(selected);
        pending.entrySet().removeIf(file -> versions.getOrDefault(file.getKey(), List.of()).stream()
                .anyMatch(version -> version.bytes() == file.getValue()));
        return pending;
    }

    private boolean inProgress() {
        return running != null && resumeAt == 0;
    }

    private long nextBackup(long now) {
        if (continuous) {
            return now;
        }
        ZonedDateTime next = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).plus(Duration.ofMillis(backupTime));
        if (next.toInstant().toEpochMilli() <= now) {
            next = next.plusDays(1);
        }
        return next.toInstant().toEpochMilli();
    }

    private DeviceInfo current() {
        return devices.stream().filter(DeviceInfo::isCurrentDevice).findFirst().orElseThrow();
    }

    private long used() {
        return devices.stream().mapToLong(DeviceInfo::getUsedStorage).sum();
    }

    private void tell() {
        Runnable told = listener;
        if (told != null) {
            told.run();
        }
    }

    private static long total(Map<String, Long> files) {
        return files.values().stream().mapToLong(Long::longValue).sum();
    }

    private static Version newest(List<Version> versions) {
        return versions.stream().max(Comparator.comparingLong(Version::time)).orElseThrow();
    }

    private static LogRecord log(long time, String path, long operation, long bytes, long result) {
        return new LogRecord(time, new LogRecord.SourceInfo(Paths.get(path).getFileName().toString(), path),
                operation, bytes, result);
    }

    private static boolean flag(String[] fields, int index, String word) {
        return fields.length > index && fields[index].equals(word);
    }

    private static String path(String text) {
        return Paths.get(text).toString();
    }

    private static long time(String text) {
        return LocalDateTime.parse(text, TIME_FORMAT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
