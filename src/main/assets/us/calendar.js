// The calendar page, shared by inlinebig.htm and inline2.htm. It asks the activity's bridge
// "locater" for the month's photo and the notes, and the activity calls getEvent(1),
// changePhoto(path), changeHeight(h) and setStartDay(v) back. Months are 1 to 12.
var MONTHS = ['January', 'February', 'March', 'April', 'May', 'June', 'July', 'August',
    'September', 'October', 'November', 'December'];
var DAYS = ['Sun', 'Mon', 'Tue', 'Wed', 'Thu', 'Fri', 'Sat'];
var today = new Date();
var year = today.getFullYear();
var month = today.getMonth() + 1;
var firstDay = 1;
var events = [];

function pad(n) {
    return (n < 10 ? '0' : '') + n;
}

// Reads the month's photo, its height and the first day of the week, then draws the month.
function loadMonth() {
    var loc = JSON.parse(locater.getLocation(month));
    firstDay = parseInt(loc.firstday, 10);
    showPhoto(loc.imgpath, loc.height);
    render();
}

function showPhoto(path, height) {
    var img = document.getElementById('photo');
    var none = path === 'default';
    img.style.display = none ? 'none' : '';
    document.getElementById('nophoto').style.display = none ? '' : 'none';
    if (!none) {
        img.src = 'file://' + encodeURI(path);
        changeHeight(height);
    }
}

// The notes on a day: those due that day, and annual ones due on that day of any year.
function notesOn(dDate) {
    return events.filter(function (e) {
        return e.duedate === dDate || (e.repeat_type === '1' && String(e.duedate).substr(4) === dDate.substr(4));
    });
}

function render() {
    document.getElementById('title').textContent = MONTHS[month - 1] + ' ' + year;
    var grid = document.getElementById('grid');
    grid.innerHTML = '';
    var head = grid.insertRow();
    for (var i = 0; i < 7; i++) {
        var th = document.createElement('th');
        th.textContent = DAYS[(firstDay + i) % 7];
        head.appendChild(th);
    }
    var days = new Date(year, month, 0).getDate();
    var skip = (new Date(year, month - 1, 1).getDay() - firstDay + 7) % 7;
    var row;
    for (var cell = 0; cell < skip + days; cell++) {
        if (cell % 7 === 0)
            row = grid.insertRow();
        var td = row.insertCell();
        if (cell >= skip)
            fillDay(td, cell - skip + 1);
    }
}

function fillDay(td, day) {
    var date = day + ' ' + MONTHS[month - 1] + ' ' + year;
    var dDate = year + pad(month) + pad(day);
    td.className = 'day';
    td.innerHTML = '<div class="num">' + day + '</div>';
    td.onclick = function () {
        locater.setNote(date, dDate);
    };
    notesOn(dDate).forEach(function (e) {
        var note = document.createElement('div');
        note.className = 'note';
        note.textContent = e.title;
        note.onclick = function (ev) {
            ev.stopPropagation();
            locater.setNote(date, dDate, String(e.id));
        };
        td.appendChild(note);
    });
}

function moveMonth(step) {
    month += step;
    if (month < 1) {
        month = 12;
        year--;
    } else if (month > 12) {
        month = 1;
        year++;
    }
    locater.setSelMonth(month);
    loadMonth();
}

function getEvent(reload) {
    events = JSON.parse(locater.getEvent());
    render();
}

function changePhoto(path) {
    showPhoto(path, 100);
}

function changeHeight(h) {
    document.getElementById('photo').style.height = h + 'px';
}

function setStartDay(v) {
    firstDay = parseInt(v, 10);
    render();
}

window.onload = function () {
    document.getElementById('prev').onclick = function () { moveMonth(-1); };
    document.getElementById('next').onclick = function () { moveMonth(1); };
    document.getElementById('height').onclick = function () { locater.setHeight(); };
    document.getElementById('photobox').onclick = function () { locater.setFile(month); };
    events = JSON.parse(locater.getEvent());
    loadMonth();
};
