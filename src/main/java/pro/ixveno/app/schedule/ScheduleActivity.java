/*
 * Collects an organization id, scope type, scope key and date from the screen, requests matching
 * schedule items from the backend asynchronously, and prints them as text lines. onCreate binds
 * the views, pre-fills today's date and wires the button to loadSchedule. loadSchedule validates
 * the id, sends the request, and its callback writes either the formatted items or an error
 * message into the output view.
 */
package pro.ixveno.app.schedule;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.time.LocalDate;
import java.util.List;

import pro.ixveno.app.R;
import pro.ixveno.app.api.ApiClient;
import pro.ixveno.app.api.AppApi;
import pro.ixveno.app.api.CommonDtos;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads schedule by scope and actual date. / Читает расписание по контуру на фактическую дату.
 */
public class ScheduleActivity extends AppCompatActivity {

    /**
     * Bound in onCreate and read by loadSchedule, so the button can only trigger a load after
     * binding.
     */
    private EditText orgIdEdit;
    private EditText scopeTypeEdit;
    private EditText scopeKeyEdit;
    private EditText dateEdit;
    private TextView outputText;

    /**
     * Prepares schedule screen fields. / Подготавливает поля экрана расписания.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        orgIdEdit = findViewById(R.id.orgIdEdit);
        scopeTypeEdit = findViewById(R.id.scopeTypeEdit);
        scopeKeyEdit = findViewById(R.id.scopeKeyEdit);
        dateEdit = findViewById(R.id.dateEdit);
        outputText = findViewById(R.id.scheduleOutput);
        Button loadButton = findViewById(R.id.loadScheduleButton);

        // LocalDate.toString yields ISO yyyy-MM-dd, the format then sent as-is to the request.
        dateEdit.setText(LocalDate.now().toString());
        loadButton.setOnClickListener(v -> loadSchedule());
    }

    /**
     * Loads schedule from backend. / Загружает расписание с backend.
     */
    private void loadSchedule() {
        long orgId;
        try {
            // Empty or non-numeric input such as "12a" throws NumberFormatException; the message
            // is shown and no request is sent.
            orgId = Long.parseLong(orgIdEdit.getText().toString().trim());
        } catch (Exception e) {
            outputText.setText("orgId должен быть числом");
            return;
        }

        // These values are not validated, so empty strings reach the request unchanged.
        String scopeType = scopeTypeEdit.getText().toString().trim();
        String scopeKey = scopeKeyEdit.getText().toString().trim();
        String date = dateEdit.getText().toString().trim();

        AppApi api = ApiClient.getInstance(this).create(AppApi.class);
        // The same date string fills both date arguments.
        api.schedules(orgId, scopeType, scopeKey, date, date).enqueue(new Callback<List<CommonDtos.ScheduleItem>>() {
            @Override
            public void onResponse(Call<List<CommonDtos.ScheduleItem>> call, Response<List<CommonDtos.ScheduleItem>> response) {
                // A non-2xx reply or missing body shows only the HTTP code, e.g. "Ошибка: 404".
                if (!response.isSuccessful() || response.body() == null) {
                    outputText.setText("Ошибка: " + response.code());
                    return;
                }

                StringBuilder sb = new StringBuilder();
                for (CommonDtos.ScheduleItem item : response.body()) {
                    // Example: index 1, start "09:00", end null, subject "Math", blank location
                    // gives "1) 09:00-- Math [-]"; subject skips nullToDash, so null prints
                    // "null".
                    sb.append(item.itemIndex).append(") ")
                            .append(nullToDash(item.startsAt)).append("-")
                            .append(nullToDash(item.endsAt)).append(" ")
                            .append(item.subject).append(" [")
                            .append(nullToDash(item.locationText)).append("]\n");
                }
                // An empty list leaves the builder empty, so "Пусто" is shown.
                outputText.setText(sb.length() == 0 ? "Пусто" : sb.toString());
            }

            @Override
            public void onFailure(Call<List<CommonDtos.ScheduleItem>> call, Throwable t) {
                // Called for transport or conversion errors, not HTTP error codes.
                outputText.setText("Сеть/сервер: " + t.getMessage());
            }
        });
    }

    /**
     * Converts null value to dash. / Преобразует null в дефис.
     */
    private String nullToDash(String s) {
        // Blank strings such as "  " also become "-".
        return s == null || s.isBlank() ? "-" : s;
    }
}
